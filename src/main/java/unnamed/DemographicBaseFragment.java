/*
 * Base fragment for screens that may offer a demographic (persona) questionnaire. Loading takes
 * two requests: fetchShowDemographic asks the rules endpoint, and only a success status with flag
 * 1 leads to fetchDemographicWidget. That call stores the returned screens and passes them to the
 * subclass through onDemographicsLoaded. Every other path ends in hideLoading, and errors are
 * reported through logPersonaEvent. The ActionCallback3 callbacks then use the stored collection:
 * onComplete slides a DemographicInfoFragment into R.id.demographic_container on the back stack,
 * and onError pops it and starts the check again.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.MainActivity;
import com.mellenex.tvfplay.R;

import customobjects.responces.DemographicCollection;
import customobjects.responces.ShowDemographic;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utilities.AppUtils;
import utilities.rest.RxApiClient;

public abstract class DemographicBaseFragment extends BaseFragment2 implements ActionCallback3, MainActivity.TabRefreshable {

    /**
     * Set in onAttach; the toolbar setup, the cast button and telemetry all depend on it.
     */
    protected Context context;
    protected Toolbar toolbar;
    protected CastSessionHelper session;
    /**
     * Assigned from every successful HTTP response before its status is checked, so it can hold a
     * non-success body; onComplete reads it later.
     */
    private DemographicCollection demographics;
    /**
     * Non-null only after onComplete has pushed a questionnaire fragment; onError uses it to
     * decide whether to pop the back stack.
     */
    private DemographicInfoFragment demographicFragment;

    /**
     * Called on every outcome except the hand-off to onDemographicsLoaded, including network
     * failures.
     */
    protected abstract void hideLoading();

    /**
     * For example, buildParams("timeout", "") yields {component_name=PERSONA_MODULE,
     * message=timeout, log=""}, which logPersonaEvent sends as its data map.
     */
    private HashMap<String, String> buildParams(String message, String logV) {
        HashMap<String, String> map = new HashMap<>();
        map.put("component_name", "PERSONA_MODULE");
        map.put("message", message);
        map.put("log", logV);
        return map;
    }

    private void initSession() {
        session = CastSessionHelper.getInstance();
    }

    /**
     * Read by onCreateView before super.onCreateView runs, so it must already return the inflated
     * layout with a toolbar at that point.
     */
    public abstract View getRootView();

    private void setupCastContainer() {
    }

    private void setupToolbar() {
        toolbar = getRootView().findViewById(R.id.toolbar);
        ((AppCompatActivity) context).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            // Hides the action bar title so the toolbar shows only its own layout.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void refreshOnReturn() {
        // Reruns the whole check with hasShown set to false, so no BANNER_UI_RENDERED event is
        // logged.
        fetchShowDemographic(false);
    }

    public void fetchDemographicWidget(boolean hasShown) {
        RxApiClient.instance.getUrlHost().getDemograficCollection().enqueue(new Callback<DemographicCollection>() {
            @Override
            public void onResponse(Call<DemographicCollection> call, Response<DemographicCollection> response) {
                try {
                    if (response.isSuccessful()) {
                        demographics = response.body();
                        // A null body makes this line throw; the catch below logs the exception
                        // and hides loading.
                        if (demographics.getStatus().equals("success")) {
                            // A success status with zero screens falls through to hideLoading and
                            // logs nothing.
                            if (demographics.getScreens().length > 0) {
                                onDemographicsLoaded(demographics);
                                // The render event is logged only when the caller says the screen
                                // has been shown.
                                if (hasShown) {
                                    // log demographic screen came
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("source", "NOTIFICATION_PAGE");
                                    data.put("source_nav", "BANNER_UI");
                                    Telemetry.logEventMapsSession(context, "PERSONA_MODULE", "BANNER_UI_RENDERED",
                                            "", "", 0, "success", null, data, 0);
                                }
                                // Returning here skips hideLoading, which leaves the loading state
                                // to onDemographicsLoaded.
                                return;
                            }
                        } else {
                            logPersonaEvent("failure", buildParams(demographics.getMessage(), ""),
                                    "https://api.streaming.example/v2api/demographic/widget", "get");
                        }
                    } else {
                        // Logs only when errorBody() is non-null; otherwise loading is just hidden.
                        if (response.errorBody() != null) {
                            logPersonaEvent("failure", buildParams(response.errorBody().toString(), ""),
                                    "https://api.streaming.example/v2api/demographic/widget", "get");
                        }
                    }
                } catch (Exception ex) {
                    // The exception text fills both message and log.
                    logPersonaEvent("failure", buildParams(ex.toString(), ex.toString()),
                            "https://api.streaming.example/v2api/demographic/widget", "get");
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<DemographicCollection> call, Throwable throwable) {
                hideLoading();
                logPersonaEvent("failure", buildParams(throwable.toString(), throwable.toString()),
                        "https://api.streaming.example/v2api/demographic/widget", "get");
            }
        });
    }

    protected abstract void onDemographicsLoaded(DemographicCollection demographics);

    /**
     * screenHasShown is passed unchanged to fetchDemographicWidget.
     */
    protected void fetchShowDemographic(boolean screenHasShown) {
        RxApiClient.instance.getUrlHost().gamificationRules().enqueue(new Callback<ShowDemographic>() {
            @Override
            public void onResponse(Call<ShowDemographic> call, Response<ShowDemographic> response) {
                try {
                    if (response.isSuccessful()) {
                        ShowDemographic showDemographic = response.body();
                        if (showDemographic.getStatus().equals("success")) {
                            // Any value other than 1 ends quietly in hideLoading, and the widget
                            // request is never made.
                            if (showDemographic.getShowDemographic() == 1) {
                                fetchDemographicWidget(screenHasShown);
                                return;
                            }
                        } else {
                            logPersonaEvent("failure", buildParams(showDemographic.getMessage(), ""),
                                    "https://api.streaming.example/v2api/gamification/rules", "get");
                        }
                    } else {
                        if (response.errorBody() != null) {
                            logPersonaEvent("failure", buildParams(response.errorBody().toString(), ""),
                                    "https://api.streaming.example/v2api/gamification/rules", "get");
                        }
                    }
                } catch (Exception ex) {
                    logPersonaEvent("failure", buildParams(ex.toString(), ex.toString()),
                            "https://api.streaming.example/v2api/gamification/rules", "get");
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<ShowDemographic> call, Throwable throwable) {
                hideLoading();
                logPersonaEvent("failure", buildParams(throwable.toString(), throwable.toString()),
                        "https://api.streaming.example/v2api/gamification/rules", "get");
            }
        });
    }

    @Override
    public void onComplete() {
        // Does nothing while offline or when no non-empty collection has been loaded.
        if (AppUtils.isNetworkConnected(context)) {
            if (demographics != null && demographics.getScreens().length > 0) {
                demographicFragment = DemographicInfoFragment.newInstance(demographics, "NOTIFICATION_PAGE");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Enters with slide_from_down and leaves with slide_to_down when popped, so going
                // back slides the questionnaire down.
                ft.setCustomAnimations(R.anim.slide_from_down, 0, 0, R.anim.slide_to_down);
                ft.replace(R.id.demographic_container, demographicFragment);
                // Putting it on the back stack lets back or onError remove it.
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here so that onCreateView, which runs later, can cast it for the toolbar.
        this.context = context;
        session = CastSessionHelper.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("CastButtonCheck","oncreatecalled");
        // Without this, onCreateOptionsMenu is never called and the cast button is not added.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("CastButtonCheck","oncreate optionsmenu");
        inflater.inflate(R.menu.menu_notification_v2, menu);
        // Binds the media route (cast) button to the inflated menu item.
        CastButtonFactory.setUpMediaRouteButton(context, menu, R.id.media_route_menu_item);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setupToolbar();
        setupCastContainer();
        // Below Lollipop the status-bar spacer view is hidden.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            View statusView = getRootView().findViewById(R.id.status_view);
            statusView.setVisibility(View.GONE);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        session = CastSessionHelper.getInstance();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onError() {
        if (demographicFragment != null) {
            // Pops only the topmost entry, and only when the back stack is not empty.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            demographicFragment = null;
        }
        // After clearing the fragment, the check starts again from the rules endpoint.
        fetchShowDemographic(false);
    }

    public void refreshSession() {
        initSession();
    }

    /**
     * data is the map from buildParams, value is the endpoint URL and type is the HTTP method. The
     * source fields are fixed, and event holds the outcome, "failure" in every call shown.
     */
    public void logPersonaEvent(String event, HashMap data, String value, String type) {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("type", type);
        hash.put("value", value);
        hash.put("source", "NOTIFICATION_PAGE");
        hash.put("source_nav", "BANNER_UI");
        Telemetry.logEventMapsSession(context, "PERSONA_MODULE", "PERSONA_MODULE", "", "", 0, event, data, hash, 0);
    }

}
