/*
 * Runs shell commands in a fresh su or sh process and gathers its exit code, standard output and
 * standard error into an ExecResult. execute writes each command as a line to the shell's input,
 * ends with exit, then drains the output and waits for the exit code. The call blocks until the
 * shell ends; no timeout is applied.
 */
package cn.fenvinor.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandLine {

    private static final String TAG = "CommandLine";

    /**
     * 执行ROOT命令
     */
    public static ExecResult suExec(String... cmd) {
        return execute(true, cmd);
    }

    /**
     * 执行命令
     */
    public static ExecResult exec(String... cmd) {
        return execute(false, cmd);
    }

    /**
     * The text single-quoted, any quote in it escaped, so the shell takes it as one word.
     */
    public static String quote(String text) {
        // Each quote closes the quoted run, adds an escaped quote and reopens it: it's becomes
        // 'it'\''s'.
        return "'" + text.replace("'", "'\\''") + "'";
    }

    /**
     * 执行命令
     * <p>
     * 如：String command2 = "busybox rm -f /mnt/sdcard/a/b/c_link"; String command4 = "ls -l";
     */
    private static ExecResult execute(boolean isRoot, String... cmds) {
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = new StringBuilder();
        StringBuilder errorMsg = new StringBuilder();
        DataOutputStream os = null;
        // -1 stays as the exit code when no command is given or any step throws.
        int result = -1;

        if (cmds == null || cmds.length == 0) {
            return new ExecResult(result);
        }

        try {
            // isRoot picks su, which gives the shell root, over plain sh.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            // Null entries are skipped; each other command is sent as its own line and flushed at
            // once.
            for (String cmd : cmds) {
                if (cmd == null) {
                    continue;
                }

                // write the raw bytes; writeBytes keeps only the low byte of each char
                os.write(cmd.getBytes());
                os.writeBytes("\n");
                os.flush();
            }

            // Without exit the shell would wait for more input and the stdout read below would
            // never reach end of stream.
            os.writeBytes("exit\n");
            os.flush();

            // get command result: stdout and stderr are drained while the shell runs, stderr on
            // its own thread, so a full pipe never blocks the shell.
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            final BufferedReader errorReader = errorResult;
            Thread errorThread = new Thread(() -> {
                try {
                    String errorLine;
                    while ((errorLine = errorReader.readLine()) != null) {
                        errorMsg.append(errorLine).append("\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            errorThread.start();
            String line;
            while ((line = successResult.readLine()) != null) {
                successMsg.append(line).append("\n");
            }
            // join makes the stderr thread's appends visible here and ensures errorMsg is complete
            // before the result is built.
            errorThread.join();
            result = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (process != null) {
                // destroy ends the process even when a step above threw before waitFor.
                process.destroy();
            }
        }
        return new ExecResult(result, successMsg.toString(), errorMsg.toString());
    }

    /**
     * 执行结果
     */
    public static class ExecResult {
        public int exitCode;
        public String output;
        public String errorMsg;

        /**
         * Used for an empty command list; output and errorMsg stay null.
         */
        public ExecResult(int exitCode) {
            this.exitCode = exitCode;
        }

        public ExecResult(int exitCode, String output, String errorMsg) {
            this.exitCode = exitCode;
            this.output = output;
            this.errorMsg = errorMsg;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("exitCode=").append(exitCode);
            if (output != null && output.length() > 0) {
                sb.append("\n").append(output);
            }
            if (errorMsg != null && errorMsg.length() > 0) {
                sb.append("\n").append(errorMsg);
            }
            return sb.toString();
        }
    }
}
