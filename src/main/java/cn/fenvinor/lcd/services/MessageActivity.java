/*
 * Shows one toast built from the code and message extras of the launching intent, then finishes
 * without further interaction. The code selects a string resource, falling back to the unknown
 * text for codes outside 0 to 5. A non-empty message is appended to that text, or replaces it for
 * code 0.
 */
package cn.fenvinor.lcd.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class MessageActivity extends Activity {

    private static final String TAG = "MessageActivity";

    private static final int MESSAGE_CODE_UNKNOWN = 0;          // 未知错误
    private static final int MESSAGE_CODE_SUCCESS = 1;          // 操作成功
    private static final int MESSAGE_CODE_FAILED = 2;           // 操作失败
    private static final int MESSAGE_CODE_FILE_NOT_FOUND = 3;   // 文件路径出错
    private static final int MESSAGE_CODE_DAMAGED_FILE = 4;     // 文件已损坏
    private static final int MESSAGE_CODE_FILE_NOT_MATCH = 5;   // 文件不匹配

    private int mMessageCode;
    private String mMessageContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Log.d(TAG, "onCreate");
        // 1. 解析数据
        Intent intent = this.getIntent();
        // A missing code extra defaults to 0, the unknown code.
        mMessageCode = intent.getIntExtra("code", MESSAGE_CODE_UNKNOWN);
        mMessageContent = intent.getStringExtra("message");
        // 2. 显示提示
        showMessage();
        finish();
    }

    private void showMessage() {
        String message = getMessageByCode(mMessageCode);
        // Null and empty messages are treated alike, leaving only the code's text.
        if (mMessageContent != null && !"".equals(mMessageContent)) {
            // Example: code 3 with message "a.apk" gives the file-not-found text, a colon and
            // "a.apk"; an undefined code such as 9 is not 0, so it gives the unknown text plus
            // colon and message, while code 0 shows the message alone.
            if (mMessageCode != MESSAGE_CODE_UNKNOWN) {
                // The message goes in as the format argument, so only the code's text forms the
                // pattern.
                message = String.format(message + ":%s", mMessageContent);
            } else {
                message = mMessageContent;
            }
        }
        showToastMessage(message);
    }

    private void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private String getMessageByCode(int code) {
        String message;
        switch (code) {
            case MESSAGE_CODE_SUCCESS:
                message = getString(R.string.message_success);
                break;
            case MESSAGE_CODE_FAILED:
                message = getString(R.string.message_failed);
                break;
            case MESSAGE_CODE_UNKNOWN:
                message = getString(R.string.message_unknown);
                break;
            case MESSAGE_CODE_FILE_NOT_FOUND:
                message = getString(R.string.message_file_not_found);
                break;
            case MESSAGE_CODE_DAMAGED_FILE:
                message = getString(R.string.message_damaged_file);
                break;
            case MESSAGE_CODE_FILE_NOT_MATCH:
                message = getString(R.string.message_file_not_match);
                break;
            // Any code not listed above, including negative ones, gets the unknown text.
            default:
                message = getString(R.string.message_unknown);
                break;
        }
        return message;
    }
}
