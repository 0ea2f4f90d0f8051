package app.handlers;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lannoren.lannoren.activities.SelectAndDownloadDataActivity;

import i2.SpinnerUtil;
import l.ReceiptBuilder;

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
        String rootFolder = activity.getExternalFilesDir(null).getAbsolutePath() + File.separator + "Storefront/";
        String activePath = rootFolder + "/";

        // customers file
        if (SpinnerUtil.isSelected(activity.dataTypeSpinner, "Customers")) {
            dataFile = activePath + ReceiptBuilder.sanitize(activity.session, "@", "", ".", "") + "_1.xml";
        }

        // items file
        if (SpinnerUtil.isSelected(activity.dataTypeSpinner, "Items")) {
            dataFile = activePath + ReceiptBuilder.sanitize(activity.session, "@", "", ".", "") + "_2.xml";
        }

        // stocks file
        if (SpinnerUtil.isSelected(activity.dataTypeSpinner, "Stocks")) {
            dataFile = activePath + ReceiptBuilder.sanitize(activity.session, "@", "", ".", "") + "_10.xml";
        }

        // invoices file
        if (SpinnerUtil.isSelected(activity.dataTypeSpinner, "Credit Invoices")) {
            dataFile = activePath + ReceiptBuilder.sanitize(activity.session, "@", "", ".", "") + "_8.xml";
        }

        if ("Settings".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
            // settings have no data file here
        }

        // Trade Routes file
        if (SpinnerUtil.isSelected(activity.dataTypeSpinner, "Trade Routes")) {
            dataFile = activePath + ReceiptBuilder.sanitize(activity.session, "@", "", ".", "") + "_7.xml";
        }

        // Promotion file
        if (SpinnerUtil.isSelected(activity.dataTypeSpinner, "Promotions")) {
            dataFile = activePath + ReceiptBuilder.sanitize(activity.session, "@", "", ".", "") + "_9.xml";
        }

        // Bank Accounts file
        if (SpinnerUtil.isSelected(activity.dataTypeSpinner, "Bank Accounts")) {
            dataFile = activePath + ReceiptBuilder.sanitize(activity.session, "@", "", ".", "") + "_11.xml";
        }

        // Agents & Distributors file
        if (SpinnerUtil.isSelected(activity.dataTypeSpinner, "Agent and Distributors")) {
            dataFile = activePath + ReceiptBuilder.sanitize(activity.session, "@", "", ".", "") + "_12.xml";
        }

        // Sales Representatives file
        if (SpinnerUtil.isSelected(activity.dataTypeSpinner, "Sales Representatives")) {
            dataFile = activePath + ReceiptBuilder.sanitize(activity.session, "@", "", ".", "") + "_13.xml";
        }

        try {
            // delete old nodelist
            activity.xmlNodes = null;

            File fXmlFile = new File(dataFile);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);

            doc.getDocumentElement().normalize();

            // get count of items to process at once from the spinner
            int countToProcess = Integer.parseInt(activity.recordCountSpinner.getSelectedItem().toString().trim());

            // start processing from this index
            int startIndex = activity.completedTaskCount * countToProcess;

            // process until this index
            int endIndex = countToProcess - 1 + startIndex;

            activity.progressDialog = new ProgressDialog(activity);
            // Set progress dialog title
            activity.progressDialog.setTitle("Processing Data");
            activity.progressDialog.setMessage("Please wait...");
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Set the total number of times the loop will execute
            activity.progressDialog.setMax(countToProcess);
            // set resume progress
            activity.progressDialog.setProgress(activity.lastProcessedIndex);

            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();

            // disable buttons
            activity.downloadButton.setEnabled(false);
            activity.processButton.setEnabled(false);
            activity.recordCountSpinner.setEnabled(false);

            if ("Customers".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("customer");
                activity.new CustomersTask(startIndex, endIndex).execute(activity.downloadUrl);
            }
            if ("Items".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("item");
                activity.new ItemsTask(startIndex, endIndex).execute(activity.downloadUrl);
            }
            if ("Stocks".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("stock");
                activity.new StocksTask(startIndex, endIndex).execute(activity.downloadUrl);
            }
            if ("Credit Invoices".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("creditinvoice");
                activity.new CreditInvoicesTask(startIndex, endIndex).execute(activity.downloadUrl);
            }

            if ("Settings".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
                // settings are not processed here
            }

            if ("Trade Routes".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("traderoute");
                activity.new TradeRoutesTask(startIndex, endIndex).execute(activity.downloadUrl);
            }

            if ("Promotions".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("promotion");
                activity.new PromotionsTask(startIndex, endIndex).execute(activity.downloadUrl);
            }

            if ("Bank Accounts".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("bank_account");
                activity.new BankAccountsTask(startIndex, endIndex).execute(activity.downloadUrl);
            }

            if ("Agent and Distributors".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("agents_distributor");
                activity.new AgentsDistributorsTask(startIndex, endIndex).execute(activity.downloadUrl);
            }

            if ("Sales Representatives".equals(activity.dataTypeSpinner.getSelectedItem().toString().trim())) {
                activity.xmlNodes = doc.getElementsByTagName("representative");
                activity.new SalesRepresentativesTask(startIndex, endIndex).execute(activity.downloadUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
