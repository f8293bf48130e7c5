/*
 * Runs a multi-step questionnaire inside a ViewPager. The parcelled collection from the arguments
 * decides which screens appear; each recognised screen gets one child fragment, and a thanks page
 * is added after them. The screens array and the fragments list share indexes, so the thanks page
 * always sits at index screens.length. The public methods submitAndAdvance, skipScreen, goToPage
 * and finishWithEnd move through or leave the flow. Submits and skips post to the API
 * asynchronously while the pager moves on at once, so the replies only change the thanks text or
 * log failures. Each action, and the time the view was started, is reported to Telemetry with the
 * screen name, its ordinal and the launch source.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mellenex.tvfplay.R;

import customobjects.responces.DemographicCollection;
import customobjects.responces.DemographicForm;
import customobjects.responces.DemographicSubmit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class DemographicInfoFragment extends Fragment {
    FragmentListAdapter adapter;
    DemographicCollection collection;
    ViewPager pager;
    /**
     * Set in onStart and read in onStop to measure time spent.
     */
    long startTime;
    RelativeLayout topContainer;
    /**
     * Holds one page per kept screen plus the trailing thanks page; buildScreens appends to it.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Holds the names of kept screens only. It stays empty when no collection arrives, which makes
     * every position check against its length fail.
     */
    String[] screens = new String[0];
    private ApiService api = null;
    /**
     * Default thanks text, replaced by the server message when a submit or skip reply succeeds.
     */
    String thanksMessage = "Thanks for the info.";
    /**
     * Highest page index selected so far; it never decreases and is passed to each page's
     * navigation.
     */
    int furthestPage = 0;
    String source = "";
    /**
     * Indexed by screen position to fill the "value" property of telemetry events.
     */
    String[] ordinalNames = {"FIRST", "SECOND", "THIRD", "FOURTH", "FIFTH", "SIXTH", "SEVENTH", "EIGHTH", "NINTH", "TENTH"};
    /**
     * Attached only between onResume and onPause.
     */
    ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            DemographicInfoFragment demographicInfoFragment = DemographicInfoFragment.this;
            // The thanks page at index screens.length fails this test, so it gets no keyboard or
            // navigation handling.
            if (position < demographicInfoFragment.screens.length) {
                FragmentListAdapter fragmentListAdapter = (FragmentListAdapter) demographicInfoFragment.pager.getAdapter();
                // The name screen raises the keyboard; any other screen hides it using the pager's
                // window token.
                if (DemographicInfoFragment.this.screens[position].equals("NAME")) {
                    ((NameScreenFragment) fragmentListAdapter.getItem(position)).showKeyboard();
                } else {
                    ((InputMethodManager) DemographicInfoFragment.this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(DemographicInfoFragment.this.pager.getWindowToken(), 0);
                }
                DemographicInfoFragment demographicInfoFragment2 = DemographicInfoFragment.this;
                // Going back keeps the forward reach: after visiting page 2 and returning to page
                // 0, showNavigation receives (count, 2, 0).
                if (demographicInfoFragment2.furthestPage < position) {
                    demographicInfoFragment2.furthestPage = position;
                }
                ((NavigationListener) fragmentListAdapter.getItem(position)).showNavigation(DemographicInfoFragment.this.screens.length, DemographicInfoFragment.this.furthestPage, position);
            }
        }
    };

    // One fragment per known screen type, followed by the thanks page.
    private void buildScreens() {
        // The form supplies the interest and language option lists handed to those screens.
        DemographicForm form = this.collection.getForm();
        String[] screens = this.collection.getScreens();
        this.screens = screens;
        ArrayList<String> knownScreens = new ArrayList<>();
        for (String screen : screens) {
            int type = -1;
            // Example: ["NAME","FOO","LANGUAGE"] yields screens ["NAME","LANGUAGE"] and pages
            // Name, Language, Thanks, with the thanks page at index 2.
            switch (screen) {
                case "GENDER_AND_AGE":
                    type = 1;
                    break;
                case "LANGUAGE":
                    type = 2;
                    break;
                case "NAME":
                    type = 0;
                    break;
                case "INTEREST":
                    type = 3;
                    break;
                default:
                    break;
            }
            if (type != -1) {
                knownScreens.add(screen);
            }
            // Unknown screen names add no fragment and are left out of screens, so fragment
            // indexes match screen indexes.
            if (type == 0) {
                this.fragments.add(NameScreenFragment.newInstance());
            } else if (type != 1) {
                if (type != 2) {
                    if (type == 3) {
                        this.fragments.add(InterestScreenFragment.newInstance(form.getInterests()));
                    }
                } else {
                    this.fragments.add(LanguageSelectionFragment.newInstance(form.getLanguages()));
                }
            } else {
                this.fragments.add(GenderAgeFragment.newInstance());
            }
        }
        this.screens = knownScreens.toArray(new String[0]);
        // When no name is recognised, no thanks page is added and the pager stays empty.
        if (this.screens.length > 0) {
            this.fragments.add(ThanksScreenFragment.newInstance());
        }
    }

    /**
     * Builds the extras map attached to failure events: a fixed component name plus the message
     * and log text.
     */
    private HashMap<String, String> buildTelemetry(String message, String log) {
        HashMap<String, String> telemetry = new HashMap<>();
        telemetry.put("component_name", "PERSONA_MODULE");
        telemetry.put("message", message);
        telemetry.put("log", log);
        return telemetry;
    }

    /**
     * Acts only when position is the last real screen. It hides the header container, pushes the
     * current thanksMessage into the thanks page and logs COMPLETE with the given type. Callers
     * run it before moving the pager, so the thanks page already has text when shown. A later
     * async reply can still replace that text through updateThanksMessage.
     */
    private void completeIfLast(int position, String type) {
        if (position == this.screens.length - 1) {
            this.topContainer.setVisibility(View.GONE);
            FragmentListAdapter fragmentListAdapter = (FragmentListAdapter) this.pager.getAdapter();
            ((ThanksScreenFragment) fragmentListAdapter.getItem(this.screens.length)).setMessage(this.thanksMessage);
            trackEvent("COMPLETE", "success", position, null, type);
        }
    }

    /**
     * Replies for earlier screens only store the text, which completeIfLast applies later. A reply
     * for the last screen arrives after the thanks page has its text, so that page is updated
     * directly.
     */
    private void updateThanksMessage(int position, String message) {
        this.thanksMessage = message;
        if (position == this.screens.length - 1) {
            ((ThanksScreenFragment) this.fragments.get(this.screens.length)).setMessage(message);
        }
    }

    /**
     * Writes the DEMOGRAPHIC and SOURCE keys that readArguments reads back.
     */
    public static DemographicInfoFragment newInstance(DemographicCollection demographicCollection, String source) {
        DemographicInfoFragment demographicInfoFragment = new DemographicInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("DEMOGRAPHIC", demographicCollection);
        bundle.putString("SOURCE", source);
        demographicInfoFragment.setArguments(bundle);
        return demographicInfoFragment;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        // The collection may be null; setupViews then builds no pages.
        this.collection = arguments.getParcelable("DEMOGRAPHIC");
        this.source = arguments.getString("SOURCE");
    }

    private void setupViews(View view) {
        this.pager = (ViewPager) view.findViewById(R.id.demo_info_pager);
        this.topContainer = (RelativeLayout) view.findViewById(R.id.top_container);
        // Tapping the space above the card closes the flow, like the close icon, and tags the
        // event as OUTSIDE_BLUR. The host activity must implement ActionCallback3 for the cast to
        // succeed.
        view.findViewById(R.id.demographic_top_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionCallback3) DemographicInfoFragment.this.getActivity()).onError();
                ((InputMethodManager) DemographicInfoFragment.this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(DemographicInfoFragment.this.pager.getWindowToken(), 0);
                DemographicInfoFragment demographicInfoFragment = DemographicInfoFragment.this;
                demographicInfoFragment.trackEvent("CLOSE", "success", demographicInfoFragment.pager.getCurrentItem(), null, "OUTSIDE_BLUR");
            }
        });
        ((ImageView) view.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionCallback3) DemographicInfoFragment.this.getActivity()).onError();
                ((InputMethodManager) DemographicInfoFragment.this.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(DemographicInfoFragment.this.pager.getWindowToken(), 0);
                DemographicInfoFragment demographicInfoFragment = DemographicInfoFragment.this;
                demographicInfoFragment.trackEvent("CLOSE", "success", demographicInfoFragment.pager.getCurrentItem(), null, "ICON");
            }
        });
        // source is compared with equals, so it must be non-null here. A launch from the
        // notification page gets its own background on the pager and header.
        if (this.source.equals("NOTIFICATION_PAGE")) {
            this.pager.setBackgroundColor(-16777216);
            this.topContainer.setBackgroundColor(-16777216);
        }
        DemographicCollection demographicCollection = this.collection;
        if (demographicCollection != null) {
            buildScreens();
            ((TextView) view.findViewById(R.id.heading)).setText(this.collection.getForm().getTitle());
            ((TextView) view.findViewById(R.id.sub_heading)).setText(this.collection.getForm().getDescription());
            this.adapter = new FragmentListAdapter(getChildFragmentManager(), this.fragments);
            // Sets the limit to the page count so the pager retains every page instead of
            // destroying pages away from the current one.
            this.pager.setOffscreenPageLimit(this.fragments.size());
            this.pager.setAdapter(this.adapter);
            // Posted so it runs after the pager is laid out. ViewPager does not fire
            // onPageSelected for the initial page, so the first page's keyboard, navigation and
            // UI_RENDERED event are handled here by hand.
            this.pager.post(new Runnable() {
                @Override
                public void run() {
                    DemographicInfoFragment demographicInfoFragment = DemographicInfoFragment.this;
                    if (demographicInfoFragment.screens.length > 0) {
                        FragmentListAdapter fragmentListAdapter = (FragmentListAdapter) demographicInfoFragment.pager.getAdapter();
                        if (DemographicInfoFragment.this.screens[0].equals("NAME")) {
                            ((NameScreenFragment) fragmentListAdapter.getItem(0)).showKeyboard();
                        }
                        ((NavigationListener) fragmentListAdapter.getItem(0)).showNavigation(DemographicInfoFragment.this.screens.length, 0, 0);
                        DemographicInfoFragment.this.trackEvent("UI_RENDERED", "success", 0, null, null);
                    }
                }
            });
        }
    }

    /**
     * An empty map sends no request and logs no NEXT event. The caller still advances the pager.
     */
    private void submitAnswers(final int position, Map<String, String> map) {
        if (map.size() > 0) {
            trackEvent("NEXT", "success", position, null, null);
            this.api.postDemographic(map).enqueue(new Callback<DemographicSubmit>() {
                @Override
                public void onFailure(Call<DemographicSubmit> call, Throwable throwable) {
                    DemographicInfoFragment.this.trackEvent("PERSONA_MODULE", "failure", position, DemographicInfoFragment.this.buildTelemetry(throwable.getMessage(), throwable.toString()), null);
                }

                @Override
                public void onResponse(Call<DemographicSubmit> call, Response<DemographicSubmit> response) {
                    // Exceptions from a null body, missing telemetry data or reading the error
                    // body are caught and logged as a failure event.
                    try {
                        if (response.isSuccessful()) {
                            DemographicSubmit submit = response.body();
                            // A status of "success" lets the server message replace the thanks
                            // text; any other status logs the telemetry message instead.
                            if (submit.getStatus().equals("success")) {
                                DemographicInfoFragment.this.updateThanksMessage(position, submit.getMessage());
                            } else {
                                DemographicInfoFragment.this.trackEvent("PERSONA_MODULE", "failure", position, DemographicInfoFragment.this.buildTelemetry(submit.getTelemetryData().getEnMessage(), ""), null);
                            }
                        } else {
                            DemographicInfoFragment.this.trackEvent("PERSONA_MODULE", "failure", position, DemographicInfoFragment.this.buildTelemetry(response.errorBody().string(), ""), null);
                        }
                    } catch (Exception e) {
                        DemographicInfoFragment.this.trackEvent("PERSONA_MODULE", "failure", position, DemographicInfoFragment.this.buildTelemetry(e.getMessage(), e.toString()), null);
                    }
                }
            });
        }
    }

    /**
     * Passes position -1 so the END event carries no screen title or ordinal, then asks the host
     * activity to close through onError.
     */
    public void finishWithEnd() {
        trackEvent("END", "success", -1, null, "CONTINUE_BROWSING");
        ((ActionCallback3) getActivity()).onError();
    }

    public void goToPage(int position) {
        // Jumps without animation; no range check is done here.
        this.pager.setCurrentItem(position, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach so the service exists before any view callback can submit or skip.
        this.api = ApiClient.getApiRetrofit(context).create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_demo_info_collection, viewGroup, false);
        readArguments();
        setupViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume so page events are handled only while resumed.
        this.pager.removeOnPageChangeListener(this.pageListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.pager.addOnPageChangeListener(this.pageListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.startTime = System.currentTimeMillis();
        Log.i("fghuyt", "onStart=============");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports the milliseconds since the last onStart, tagged with the page showing now.
        trackTimeSpent("PERSONA_MODULE_PAGE", "success", System.currentTimeMillis() - this.startTime, this.pager.getCurrentItem());
    }

    /**
     * skipType is passed to the API unchanged. The SKIP event is logged even on the thanks page,
     * but the request, the completion check and the advance happen only on a real screen.
     */
    public void skipScreen(String skipType) {
        final int currentItem = this.pager.getCurrentItem();
        trackEvent("SKIP", "success", currentItem, null, null);
        String[] screenNames = this.screens;
        if (currentItem < screenNames.length) {
            String screen = screenNames[currentItem];
            Log.i("nbmvnbvm", "screen/delete==========" + screen + "/" + skipType);
            this.api.skipDemographic(screen, skipType).enqueue(new Callback<DemographicSubmit>() {
                @Override
                public void onFailure(Call<DemographicSubmit> call, Throwable throwable) {
                    DemographicInfoFragment.this.trackEvent("PERSONA_MODULE", "failure", currentItem, DemographicInfoFragment.this.buildTelemetry(throwable.getMessage(), throwable.toString()), null);
                }

                @Override
                public void onResponse(Call<DemographicSubmit> call, Response<DemographicSubmit> response) {
                    try {
                        if (response.isSuccessful()) {
                            DemographicSubmit submit = response.body();
                            if (submit.getStatus().equals("success")) {
                                DemographicInfoFragment.this.updateThanksMessage(currentItem, submit.getMessage());
                            } else {
                                // Falls back to the plain message when the reply carries no
                                // telemetry data.
                                DemographicInfoFragment.this.trackEvent("PERSONA_MODULE", "failure", currentItem, DemographicInfoFragment.this.buildTelemetry(submit.getTelemetryData() != null ? submit.getTelemetryData().getEnMessage() : submit.getMessage(), ""), null);
                            }
                        } else {
                            DemographicInfoFragment.this.trackEvent("PERSONA_MODULE", "failure", currentItem, DemographicInfoFragment.this.buildTelemetry(response.errorBody().string(), ""), null);
                        }
                    } catch (Exception e) {
                        DemographicInfoFragment.this.trackEvent("PERSONA_MODULE", "failure", currentItem, DemographicInfoFragment.this.buildTelemetry(e.getMessage(), e.toString()), null);
                    }
                }
            });
            // Completion and the page change happen at once, without waiting for the reply.
            completeIfLast(currentItem, "SKIP");
            this.pager.setCurrentItem(currentItem + 1, false);
        }
    }

    /**
     * Same order as skipScreen: send, complete if last, then move on. There is no bound check, so
     * on the last screen this advances to the thanks page at index screens.length.
     */
    public void submitAndAdvance(HashMap<String, String> map) {
        int currentItem = this.pager.getCurrentItem();
        submitAnswers(currentItem, map);
        completeIfLast(currentItem, "NEXT");
        this.pager.setCurrentItem(currentItem + 1, false);
    }

    public void trackEvent(String action, String status, int position, HashMap extras, String type) {
        HashMap props = new HashMap();
        // Position -1, or the thanks page index, leaves out title and value.
        if (position > -1) {
            String[] screenNames = this.screens;
            if (position < screenNames.length) {
                props.put("title", screenNames[position]);
                props.put("value", this.ordinalNames[position]);
            }
        }
        props.put("source", this.source);
        // Example: "HOME_PAGE" gives GAME_ICON; "NOTIFICATION_PAGE" or any other source gives
        // BANNER_UI.
        props.put("source_nav", this.source.equals("HOME_PAGE") ? "GAME_ICON" : "BANNER_UI");
        if (type != null) {
            props.put("type", type);
        }
        // Events are dropped while detached or finishing, since the application context is taken
        // from the activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Telemetry.logEventMapsSession(getActivity().getApplicationContext(), "PERSONA_MODULE", action, "", "", 0L, status, extras, props, 0L);
        }
    }

    public void trackTimeSpent(String action, String status, long timeSpent, int position) {
        HashMap props = new HashMap();
        if (position > -1) {
            String[] screenNames = this.screens;
            if (position < screenNames.length) {
                props.put("title", screenNames[position]);
                props.put("value", this.ordinalNames[position]);
            }
        }
        props.put("source", this.source);
        props.put("source_nav", this.source.equals("HOME_PAGE") ? "GAME_ICON" : "BANNER_UI");
        // The duration goes both into the properties and into the final argument.
        props.put("time_spent_by_user", Long.valueOf(timeSpent));
        if (getActivity() != null && !getActivity().isFinishing()) {
            Telemetry.logEventMapsSession(getActivity().getApplicationContext(), "PERSONA_MODULE", action, "", "", 0L, status, null, props, timeSpent);
        }
    }
}
