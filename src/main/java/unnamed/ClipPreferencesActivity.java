/*
 * Activity base that fetches the shared cast session again on every resume. It can also blank the
 * saved episode and clip details in the settings preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;

public class ClipPreferencesActivity extends LocaleActivity {

    public CastSessionHelper session;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The session is fetched on each resume rather than once in onCreate, so the field follows
        // the current singleton instance.
        session = CastSessionHelper.getInstance();
        super.onResume();
    }


    public void clearSavedEpisodeData() {
        // Keys are overwritten with empty strings rather than removed, so readers get "" instead
        // of their own defaults. apply saves in the background.
        final SharedPreferences preferences = getSharedPreferences(getString(R.string.setting), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("episode_name", "");
        editor.putString("banner_url", "");
        editor.putString("episode_id", "");
        editor.putString("clip_short_token", "");
        editor.putString("clip_batch_name", "");
        editor.putString("clip_name", "");
        editor.putString("clip_thumbnail_image_url", "");
        editor.apply();
    }
}
