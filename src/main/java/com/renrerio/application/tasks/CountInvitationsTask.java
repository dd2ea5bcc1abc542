/*
 * Counts the signed-in player's pending multiplayer invitations off the main thread and publishes
 * the number on the event bus. doInBackground blocks on the Games API load and reads the count.
 * onPostExecute then wraps it in an InvitationsUpdateMessage, so listeners only hear the count
 * after the load has finished.
 */
package com.renrerio.application.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.renrerio.application.BusProvider;
import com.renrerio.application.messages.system.InvitationsUpdateMessage;
import com.renrerio.services.MainService;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitations;

public class CountInvitationsTask extends AsyncTask<Object,Void,Integer> {

    @Override
    protected Integer doInBackground(Object ... objects) {
        int ret=0;

        Log.d("CountInvitationsTask", "counting invitations...");

        PendingResult<Invitations.LoadInvitationsResult> r =
                Games.Invitations.loadInvitations(MainService.googleGameHelper.getApiClient());


        // await blocks until the load completes, which is acceptable here because doInBackground
        // runs on a worker thread.
        Invitations.LoadInvitationsResult loadInvitationsResult = r.await();
        Log.d("CountInvitationsTask", "CountInvitationsTask :: count:"+loadInvitationsResult.getInvitations().getCount() );
        ret = loadInvitationsResult.getInvitations().getCount();
        // The count is copied into ret before the result buffer is released, since the buffer
        // cannot be read afterwards.
        loadInvitationsResult.release();
        
        return ret;
    }

    @Override
    protected void onPostExecute(Integer r){
        BusProvider.getInstance().post(new InvitationsUpdateMessage(r));
    }
}
