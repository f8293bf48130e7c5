/*
 * Handles the result of a like or unlike request for an episode. On a success status it updates
 * the owning fragment's episode, UI, offline store and broadcast listeners and sends a timed like
 * event; otherwise it sends a failure event.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.mellenex.tvfplay.R;

import customobjects.responces.PutLike;
import utilities.AppUtils;

class LikeCallback implements ApiCallback{
    final AbstractEpisodeFragment owner;
    final long startTime;
    LikeCallback(AbstractEpisodeFragment owner, long startTime){
        this.owner= owner;
        this.startTime= startTime;
    }
    @Override
    public void onFailure(retrofit2.Call<?> call, String msg) {
        Toast.makeText(owner.context, owner.getString(R.string.global_something_went_wrong),Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(Object response) {
        if(response instanceof PutLike){
            PutLike responce = (PutLike) response;
            if(responce.getStatus().equalsIgnoreCase("success")){
                // Checked before setIsLiked below, so like_added is logged only when the episode
                // was unliked before this response.
                if(owner.episode.is_liked()==0){
                    Bundle bundle = new Bundle();
                    bundle.putString("item_name", owner.episode.getName());
                    bundle.putString("item_id", owner.episode.getId());
                    AppUtils.logAnalyticsEvent(owner.context, "like_added", bundle);
                }
                owner.context.sendBroadcast(new Intent().setAction("action data changed"));
                final String is_liked = responce.getIsLiked();
                // The server's isLiked string must parse as an integer; "1" is reported as added
                // and any other value as removed.
                owner.episode.setIsLiked(Integer.parseInt(is_liked));
                owner.onLikeResult(responce);
                owner.refreshState();
                owner.offlineStore.updateLikes(owner.episode.getId(),is_liked,responce.getLikes());


                // Elapsed time is measured from the startTime the owner passed in.
                EventTracker.getInstance().sendLikeAction(owner.context,is_liked.equals("1")? "ADDED": "REMOVED",
                        owner.episode.getId(), "EPISODE", System.currentTimeMillis()-startTime, "EPISODE_PAGE","success",true);
            }else {
                EventTracker.getInstance().sendLikeAction(owner.context, "LIKE_ACTION", owner.episode.getId(), "EPISODE", System.currentTimeMillis()-startTime, "EPISODE_PAGE","failure",true);
            }
        }
    }
}
