/*
 * Imports the ECO and opening book databases once per installation. A flag in private shared
 * preferences makes later runs skip the import.
 */
package com.renrerio.application.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.renrerio.application.AndroidServices;
import com.renrerio.services.BookService;
import com.renrerio.services.ECOService;
import com.renrerio.services.LogService;

/**
 * Async task importing ECO and opening book databases on first run
 */
public class FirstRunTask extends AsyncTask<Object,Void,Boolean> {
    private static LogService LOG = AndroidServices.Logs.createLog("FirstRunTask");
    private static final String FIRST_RUN_FLAG = "first_run_flag";

    private Context context;

    public FirstRunTask(Context context){
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Object... args) {
        SharedPreferences settings = context.getSharedPreferences("com.renrerio.RenreRio", Context.MODE_PRIVATE);
        // The presence of the key, not its value, marks the import as done: it is stored as false,
        // and any stored value prevents a rerun.
        if(!settings.contains(FIRST_RUN_FLAG)) {
            LOG.debug("Importing eco database...");
            ECOService.initEcoTable(context);
            LOG.debug("Importing opening book database...");
            BookService.init(context);

            // The flag is written only after both imports return, so an interrupted first run
            // imports again next time. commit writes synchronously, which suits this worker
            // thread.
            settings.edit().putBoolean(FIRST_RUN_FLAG, false).commit();
        }

        return true;
    }
}
