// Stand-in for the ESC/POS thermal-printer library the code imports (JitPack-only, not served): its background print task.
package app.printing;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

import connection.PrintOptions;

/**
 * Prints one PrintJob off the main thread: lays its text out in lines of the job's width and sends
 * them to the job's printer, or to the first paired printer when the job names none. The outcome
 * is shown as a toast.
 */
public class PrintTask extends AsyncTask<PrintJob, Integer, Integer> {
    private static final int FINISH_SUCCESS = 1;
    private static final int FINISH_NO_PRINTER = 2;
    private static final int FINISH_PRINTER_DISCONNECTED = 3;

    private final Context context;

    public PrintTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Integer doInBackground(PrintJob... printJobs) {
        PrintJob printJob = printJobs[0];
        PrintOptions printer = printJob.connection != null ? printJob.connection : PrintOptions.selectFirstPaired(context);
        if (printer == null) {
            return FINISH_NO_PRINTER;
        }
        try {
            printer.print(printJob.lines());
        } catch (IOException e) {
            e.printStackTrace();
            return FINISH_PRINTER_DISCONNECTED;
        }
        return FINISH_SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer result) {
        String message = result == FINISH_SUCCESS ? "Printed successfully"
                : result == FINISH_NO_PRINTER ? "No paired printer found" : "Unable to connect to the printer";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
