/*
 * Turns the record type picked in a spinner into the path of a per-account XML file, parses that
 * file and starts a background sync task for the next batch of matching elements. The batch comes
 * from the activity's completed task count and the batch-size spinner, so repeated presses walk
 * through the file in fixed-size blocks. Before a task starts, a progress dialog is shown and the
 * controls are disabled. Any failure undoes that and shows a toast. The parsed node list is stored
 * on the activity before its task is started.
 */
package app.handlers;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;


import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class ProcessDataClickListener implements DialogInterface.OnClickListener {
    public final SelectAndDownloadDataActivity activity;
    public ProcessDataClickListener(SelectAndDownloadDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // get xml from file

        String dataFile = "";
        // Data files are looked up in a Labtech folder inside the app-specific external files
        // directory.
        String rootFolder = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Labtech/";
        String activePath = rootFolder + "/";

        // customers file
        if (activity.recordTypeSpinner.getSelectedItem().toString().equals("Customers")) {
            dataFile = activePath + activity.session.getEmail().replace("@", "").replace(".", "") + "_1.xml";
        }

        // items file
        if (activity.recordTypeSpinner.getSelectedItem().toString().equals("Items")) {
            dataFile = activePath + activity.session.getEmail().replace("@", "").replace(".", "") + "_2.xml";
        }

        // stocks file
        if (activity.recordTypeSpinner.getSelectedItem().toString().equals("Stocks")) {
            dataFile = activePath + activity.session.getEmail().replace("@", "").replace(".", "") + "_10.xml";
        }

        // invoices file
        if (activity.recordTypeSpinner.getSelectedItem().toString().equals("Credit Invoices")) {
            dataFile = activePath + activity.session.getEmail().replace("@", "").replace(".", "") + "_8.xml";
        }

        // For Settings, or for any label not matched by these checks, dataFile stays empty.
        if ("Settings".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
            // settings have no data file here
        }

        // Trade Routes file
        if (activity.recordTypeSpinner.getSelectedItem().toString().equals("Trade Routes")) {
            dataFile = activePath + activity.session.getEmail().replace("@", "").replace(".", "") + "_7.xml";
        }

        // Promotion file
        if (activity.recordTypeSpinner.getSelectedItem().toString().equals("Promotions")) {
            dataFile = activePath + activity.session.getEmail().replace("@", "").replace(".", "") + "_9.xml";
        }

        // Bank Accounts file
        if (activity.recordTypeSpinner.getSelectedItem().toString().equals("Bank Accounts")) {
            dataFile = activePath + activity.session.getEmail().replace("@", "").replace(".", "") + "_11.xml";
        }

        // Agents & Distributors file
        if (activity.recordTypeSpinner.getSelectedItem().toString().equals("Agent and Distributors")) {
            dataFile = activePath + activity.session.getEmail().replace("@", "").replace(".", "") + "_12.xml";
        }

        // Sales Representatives file
        if (activity.recordTypeSpinner.getSelectedItem().toString().equals("Sales Representatives")) {
            dataFile = activePath + activity.session.getEmail().replace("@", "").replace(".", "") + "_13.xml";
        }

        // The node list is cleared first, so a failed parse never leaves the previous record
        // type's nodes on the activity.
        try {
            // delete old nodelist
            activity.xmlNodes = null;

            File fXmlFile = new File(dataFile);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // The whole file is read into a DOM tree. A missing or malformed file throws, and the
            // catch below handles it.
            Document doc = dBuilder.parse(fXmlFile);

            // normalize merges adjacent text nodes, so each element's text reads as a single
            // value.
            doc.getDocumentElement().normalize();

            // get count of items to process at once from the spinner
            int countToProcess = Integer.parseInt(activity.recordCountSpinner.getSelectedItem().toString().trim());

            // start processing from this index
            int startIndex = activity.completedTaskCount * countToProcess;

            // process until this index
            int endIndex = countToProcess - 1 + startIndex;

            // The batch bounds above are inclusive. With a batch size of 50 and completedTaskCount
            // 2, startIndex is 100 and endIndex is 149. A non-numeric batch-size label would make
            // parseInt throw into the catch below.
            activity.progressDialog = new ProgressDialog(activity);
            // Set progress dialog title
            activity.progressDialog.setTitle("Processing Data");
            activity.progressDialog.setMessage("Please wait...");
            // A horizontal bar is used because the batch size gives a known maximum.
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Set the total number of times the loop will execute
            activity.progressDialog.setMax(countToProcess);
            // set resume progress
            activity.progressDialog.setProgress(activity.lastProcessedIndex);

            // Not cancelable, so back presses and outside taps cannot dismiss it while a batch
            // runs.
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();

            // disable buttons
            activity.downloadButton.setEnabled(false);
            activity.processButton.setEnabled(false);
            // The batch size is locked as well, because changing it would shift the start index
            // computed from completedTaskCount on the next press.
            activity.recordCountSpinner.setEnabled(false);

            // Each matched type first assigns its own element tag's node list to xmlNodes and only
            // then executes its inner task. The task gets the inclusive index range and the
            // activity's downloadUrl.
            if ("Customers".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("customer");
                activity.new CustomerSyncTask(startIndex, endIndex).execute(activity.downloadUrl);
            }
            if ("Items".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("item");
                activity.new ItemSyncTask(startIndex, endIndex).execute(activity.downloadUrl);
            }
            if ("Stocks".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("stock");
                activity.new StockSyncTask(startIndex, endIndex).execute(activity.downloadUrl);
            }
            if ("Credit Invoices".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("creditinvoice");
                activity.new CreditInvoiceSyncTask(startIndex, endIndex).execute(activity.downloadUrl);
            }

            if ("Settings".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
                // settings are not processed here
            }

            if ("Trade Routes".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("traderoute");
                activity.new TradeRouteSyncTask(startIndex, endIndex).execute(activity.downloadUrl);
            }

            if ("Promotions".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("promotion");
                activity.new PromotionSyncTask(startIndex, endIndex).execute(activity.downloadUrl);
            }

            if ("Bank Accounts".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("bank_account");
                activity.new BankAccountSyncTask(startIndex, endIndex).execute(activity.downloadUrl);
            }

            if ("Agent and Distributors".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("agents_distributor");
                activity.new AgentDistributorSyncTask(startIndex, endIndex).execute(activity.downloadUrl);
            }

            if ("Sales Representatives".equals(activity.recordTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("representative");
                activity.new RepresentativeSyncTask(startIndex, endIndex).execute(activity.downloadUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog may not exist yet if parsing failed, hence the null and isShowing checks.
            // The controls are re-enabled so the user can try again.
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.downloadButton.setEnabled(true);
            activity.processButton.setEnabled(true);
            activity.recordCountSpinner.setEnabled(true);
            Toast.makeText(activity, "Unable to process data", Toast.LENGTH_LONG).show();
        }
    }
}
