/*
 * Sends a crowdsourcing contribution to a remote service, in one of two modes chosen by the
 * constructor. The attribute constructor builds an XML payload and a URL-encoded query and posts
 * it when the network is up. When the post fails or is skipped, it stores a Contribution row
 * holding that query. The Contribution constructor replays a stored row's saved post details and
 * deletes that row once the server answers with Success. In both modes postContribution first
 * uploads any image and audio file as multipart parts, then posts the query; onPostExecute
 * finishes the activity only in the attribute mode.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.model.Contribution;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ContributionUploadTask extends AsyncTask<Void, Void, String> {
    protected Activity activity;
    private String userName, datasetCode, productLine, imagePath, audioPath, serverResponse, email, requestParams, appTitle, xmlPayload;
    private ArrayList<String> attributes;
    private Contribution contribution;
    private ApiClient httpClient;
    /**
     * Selects the replay mode; only the Contribution constructor sets it to true.
     */
    private boolean fromContribution = false;

    public ContributionUploadTask() {
    }

    public ContributionUploadTask(Activity context, Contribution contribution, String email) {
        fromContribution = true;
        this.activity = context;
        this.imagePath = contribution.getImagePath();
        this.audioPath = contribution.getAudioPath();
        this.contribution = contribution;
        this.productLine = contribution.getProductLine();
        this.email = email;
        this.appTitle = contribution.getAppTitle();
    }

    public ContributionUploadTask(Activity context, String username, ArrayList<String> attributes, String imagePath, String audioPath, String category, String datasetCode, String email, String appTitle) {
        this.fromContribution = false;
        this.userName = username;
        this.activity = context;
        this.attributes = attributes;
        this.imagePath = imagePath;
        this.audioPath = audioPath;
        this.productLine = category;
        this.datasetCode = datasetCode;
        this.email = email;
        this.appTitle = appTitle;
    }

    @Override
    protected String doInBackground(Void... params) {
        httpClient = new ApiClient();
        if (!fromContribution) {
            //Contribution

            StringBuilder builder = new StringBuilder();
            builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            builder.append("\t<crowdsourcing>");
            // Attributes are numbered from 1: a list of two values yields data elements keyed
            // attribute1 and attribute2, each value wrapped in CDATA.
            for (int i = 0; i < attributes.size(); i++) {
                builder.append("<data><key>attribute" + (i + 1) + "</key><value><![CDATA[" + attributes.get(i) + "]]></value></data>");
            }
            builder.append("</crowdsourcing>");
            xmlPayload = builder.toString();

            // Values are URL encoded before being joined into the query; dataset_code comes encoded
            // from the callers, and only spaces in the app name are escaped.
            requestParams = "format=xml&platform=android&token=YOUR_API_TOKEN&action=crowdsourcingdata&email=" + encodeParam(email) + "&app_id=167" +
                    "&prod_line=" + encodeParam(productLine) + "&dataset_code=" + datasetCode + "&app_name=" + "Learn Haitian Creole".replaceAll(" ", "%20") + "&xmlstring=" + encodeParam(xmlPayload);

            try {
                // Without a network no post is tried, serverResponse stays null, and the check
                // below stores the contribution locally.
                if (AppHelper.isNetworkAvailable((Context) activity)) {
                    try {
                        postContribution(httpClient, requestParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A response without the word Success counts as a failure, so the full request
                // string is kept for a later replay through the Contribution constructor.
                if (serverResponse == null || !serverResponse.contains("Success")) {
                    // The timestamp uses the device's default locale and time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
                    String date = sdf.format(Calendar.getInstance().getTime());

                    Contribution contribution = new Contribution(userName, imagePath, audioPath, requestParams, date, productLine, appTitle);

                    UserDatabase.getInstance(activity).insertContribution(contribution);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // No network check is made in replay mode; a failed post leaves the stored row in
                // place because postContribution deletes it only on success.
                postContribution(httpClient, contribution.getPostDetails());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {
        if (!fromContribution) activity.finish();
        System.out.println("Contribution Post Execution");
    }

    //handles online part of contribution
    private void postContribution(ApiClient httpClient, String requestParams) {
        // Files are uploaded before the form post, so the media is sent even if the following post
        // fails; null or empty paths skip the upload.
        if (imagePath != null && !(imagePath.equalsIgnoreCase(""))) uploadFile(imagePath, "image", productLine);
        if (audioPath != null && !(audioPath.equalsIgnoreCase(""))) uploadFile(audioPath, "audio", productLine);
        serverResponse = httpClient.postRequest("http://api.contrib-service.example/cs/csource/", requestParams);

        //if online contribution submited successfully then delete from local database
        if (serverResponse != null && serverResponse.length() != 0 && serverResponse.contains("Success")) {
            if (fromContribution)
                UserDatabase.getInstance(activity).deleteContribution(contribution.getId());
        }
    }

    /**
     * Posts one file with its type and product line as a multipart form; only the last response
     * line is checked, and the local file is deleted when it contains Success.
     */
    public void uploadFile(String path, String fileType, String category) {
        String charset = "UTF-8";
        File file = new File(path);
        try {
            MultipartUploader multipart = new MultipartUploader("http://uploader.example/dataUploader", charset);
            multipart.addFormField("fltype", fileType);
            multipart.addFormField("prodline", category);
            multipart.addFilePart("file", file);

            List<String> serverResponse = multipart.finish();
            System.out.println("SERVER REPLIED:");
            if (serverResponse != null && serverResponse.get(serverResponse.size() - 1).contains("Success")&&file.exists()) {
                file.delete();
            }
            for (String line : serverResponse) {
                System.out.println(line);
            }
        } catch (IOException ex) {
            System.err.println(ex);
        }
    }

    /**
     * String.valueOf turns a null value into the text null before encoding; UTF-8 is a charset
     * every Java platform must support, so the wrapped exception is not expected.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

}
