/*
 * Contract a host screen implements so that fragments and helpers can drive navigation: adding or
 * replacing fragments under a parent name, the back stack, tabs, activity launches and
 * shared-element transitions. It also lets them show feedback such as toasts, progress, retry and
 * error dialogs, query login, network and visibility state, and report screens and actions to
 * tracking. The interface holds no state; ordering and behavior belong to implementations.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.json.JSONObject;

public interface Navigator {
    /**
     * The parameters map travels with the fragment; its keys and their use are left to the
     * implementation.
     */
    void addFragment(Fragment fragment, String parentFragmentCanonicalName, HashMap<String,Object> parameters);
    boolean canGoBack();
    void clearBackStack();
    void dismissDialogs();
    void finishSession();
    boolean isLoggedIn();
    boolean isVisible();
    void navigateUp();
    void pauseTimer();
    void refreshUi();
    void replaceFragment(Fragment fragment, String parentFragmentCanonicalName, HashMap<String,Object> parameters);
    void reload();
    void resetState();
    void resumeTimer();
    void selectTab(int index);
    void setSwipeEnabled(boolean enabled);
    void showErrorDialog();
    void showRetry();
    boolean isNetworkAvailable();
    void showToast(String msg);
    void trackAction(String action, HashMap<String,Object> params);
    void trackDetailedEvent(int taxonomy, int actionType, String gameId, String userId, String actionId, String metaData, JSONObject pageExtra, Context context, String screen);
    void trackScreen(String name, HashMap<Object,Object> pageExtra);
    void hideKeyboard();
    String getScreenName();
    void startActivityForResult(Intent intent, int requestCode);
    void startSharedTransition(Bundle extras, int flags, View view, String transitionName);
    void startActivityIntent(Intent intent);
    void showProgress();
    void hideProgress();
    /** Called before the sign-in popup opens over the current screen. */
    void prepareForLogin();
}
