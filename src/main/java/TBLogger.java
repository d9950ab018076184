/*
 * Writes date-prefixed log lines for the image generator, first to stdout and, after setLogs, to
 * tmppath/log/XDOPreviewImage.log in UTF-8 with autoflush. The constructor deletes any existing
 * log file, so each run starts with an empty one; setLogs then creates the log directory and
 * replaces the writer.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;

public class TBLogger {

    // Instance variables
    private String mCurrentDirPath = "";

    public File mLogFile = null;

    /**
     * Default writer until setLogs succeeds; if opening the file fails, this stdout writer stays
     * in use.
     */
    private PrintWriter mSystemLog = new PrintWriter(System.out, true);

    public TBLogger(final String path) {
        mCurrentDirPath = path;
        deleteLogs();

    }

    public String getLogFileName() {
        return getLogDirName() + "/XDOPreviewImage.log";
    }

    private String getLogDirName() {

        return mCurrentDirPath + "/log";
    }

    private boolean createDirs() {
        boolean ret = true;
        File logDir = new File(getLogDirName());

        if (!logDir.exists()) {
            // mkdir creates only the last level, so the directory given to the constructor must
            // already exist.
            ret = logDir.mkdir();
            if (!ret)
                System.out.println("Log Dir creations failed");
        }
        return ret;
    }

    public void setLogs() {
        createDirs();
        File logFile = new File(getLogFileName());
        try {
            mSystemLog = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile), "UTF-8"), true);
        }
        catch (IOException e) {
            e.printStackTrace(System.err);
        }
    }

    public void println(final String str) {
        mSystemLog.println(getDateString() + str);
    }

    /**
     * Unlike the String overload, this adds no date prefix; String arguments still resolve to the
     * other overload.
     */
    public void println(Object obj) {
        mSystemLog.println(obj);
    }

    public void closeLogs() {
        mSystemLog.close();
    }

    private void deleteLogs() {
        File logFile = new File(getLogFileName());
        if (logFile.exists())
            logFile.delete();
    }

    public PrintWriter getLogWriter() {
        return mSystemLog;
    }

    public void showLogFile() {
        closeLogs();
        // Opens the log with the Windows shell's default handler, using the short form of its
        // path, then ends the JVM with status 0.
        runCmd("cmd.exe /C FOR %a In (\"" + getLogFileName() + "\") DO START %~sa");
        System.exit(0);
    }

    public void runCmd(final String cmd) {
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            InputStream is = process.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            // Reads the command's output until the stream closes; errors from starting or reading
            // are ignored.
            while ((line = br.readLine()) != null) {
                // do nothing
            }
        }
        catch (Exception e) {
        }
    }

    protected String getDateString() {
        Date d = new Date();
        return "[" + d.toString() + "]";
    }

    public void putTimeStamp() {
        // Emits a line holding only the bracketed date, since stack traces written through
        // getLogWriter carry none.
        println("");
    }

}
