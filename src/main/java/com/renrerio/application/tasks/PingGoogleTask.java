package com.renrerio.application.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.renrerio.application.AndroidServices;
import com.renrerio.application.ApplicationContext;
import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.system.NoInternetMessage;
import com.renrerio.services.LogService;

import java.net.HttpURLConnection;
import java.net.URL;

public class PingGoogleTask extends AsyncTask<Object,Void,Boolean> {
    private static LogService LOG = AndroidServices.Logs.createLog("PingGoogleTask");

    ApplicationContext context;
    public PingGoogleTask(ApplicationContext context){
        this.context =context;
    }



    @Override
    protected Boolean doInBackground(Object ... objects) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Without an active, connected network no request is made and the task returns null.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()){
            try {
                LOG.debug("Performing ping on Google server.");
                URL url = new URL("http://www.google.com/");
                HttpURLConnection urlc = (HttpURLConnection)
                        url.openConnection();
                urlc.setRequestProperty("User-Agent", "test");
                // The Connection: close header asks the server not to keep the socket open. The
                // 1000 ms timeout limits only the connect phase, not reading the response.
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1000);
                urlc.connect();
                LOG.debug("Response from google server ;"+ urlc.getResponseCode());
                // Any status other than 200 falls through to the final return null.
                if( urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return true;
                }
            } catch (Exception e) {
                LOG.warning("Error checking internet connection", e);
                // Any failure, such as a timeout or an unknown host, gives false.
                return false;
            }
        }
        return null;
    }


    @Override
    protected void onPostExecute(Boolean reachable){
        // null means no network or no valid answer from the server
        if( reachable == null || ! reachable) {
            BusProvider.getInstance().post(new NoInternetMessage());
        }
    }
}
