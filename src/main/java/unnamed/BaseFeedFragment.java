/*
 * Abstract base fragment for feed screens that handles the shared screen setup and the
 * profile-picture change flow. At view creation it installs the toolbar and finds the cast
 * container, and its options menu holds a Cast route button. When ChangeImageDialog asks for the
 * camera or the gallery, it checks the storage permission (request code 78), starts the capture or
 * pick activity (request codes 1 and 2), and uploads the picture in onActivityResult. Between
 * onResume and onPause, two local broadcast receivers route the picture and name update results to
 * the abstract setProfile and onUpdateSuccess. An event-bus subscription lives from
 * onActivityCreated to onDestroy. The context field is set in onAttach, and every later callback
 * depends on it.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.material.snackbar.Snackbar;
import com.mellenex.tvfplay.CastSessionHelper;
import com.mellenex.tvfplay.R;
import com.mellenex.tvfplay.model.signin.login.ProfileData;
import com.mellenex.tvfplay.model.util.RefreshStackPages;
import com.mellenex.tvfplay.utils.RxEventBus;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import utilities.AppUtils;
import utilities.TypefaceCache;

public abstract class BaseFeedFragment extends BaseFragment implements ChangeImageDialog.ChangeImageListener {

    /**
     * Host activity, stored in onAttach; it is cast to AppCompatActivity and Navigator, so the
     * host must be both.
     */
    protected Context context;
    private FrameLayout castContainer;
    protected Toolbar toolbar;
    protected SvodViewModel viewModel;
    /**
     * Event-bus subscription; it is replaced in onActivityCreated and disposed in onDestroy.
     */
    private Disposable disposable;

    /**
     * Returns true only when read access is already granted. Otherwise it starts the prompt and
     * returns false, so the caller launches nothing now; the answer arrives later in
     * onRequestPermissionsResult under code 78.
     */
    private boolean requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The rationale path waits for the user to tap OK on an indefinite snackbar before asking
        // again; the else path asks straight away.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Snackbar status = Snackbar.make(getSnackbarAnchor(),
                    R.string.global_storage_permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.global_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Telemetry.disableScreenTracking();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 78);
                        }
                    });
            View snackbarView = status.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            Button textAction = snackbarView.findViewById(R.id.snackbar_action);
            Typeface font = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", context);
            Typeface actionFont = TypefaceCache.loadTypeface("fonts/AvenirNextLTPro-Demi.otf", context);
            textView.setTypeface(font);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            // Raises the line limit so a long rationale text is not cut short.
            textView.setMaxLines(5);
            textAction.setTypeface(actionFont);
            textAction.setTextSize(16);
            snackbarView.setBackgroundColor(this.getResources().getColor(R.color.mprimary));
            status.show();
        } else {
            Telemetry.disableScreenTracking();
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 78);
        }
        // Both the rationale path and the direct-request path end here, because the grant is never
        // known synchronously.
        return false;
    }

    /**
     * Only calls the CastSessionHelper singleton accessor; the returned instance is not kept.
     */
    private void resetSession() {
        CastSessionHelper.getInstance();
    }

    private void findCastContainer() {
        castContainer = getRootView().findViewById(R.id.cast_container);
    }

    private void setUpToolbar() {
        // getRootView must already return the inflated view here, because onCreateView calls this
        // before super.onCreateView.
        toolbar = (Toolbar) getRootView().findViewById(R.id.toolbar);
        ((AppCompatActivity) context).setSupportActionBar(toolbar);

        // Hides the activity title so only the toolbar's own views show.
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Must be non-null by the time onCreateView runs, since the toolbar and cast container are
     * looked up in it first.
     */
    public abstract View getRootView();

    /**
     * The view the storage rationale snackbar is attached to.
     */
    protected abstract View getSnackbarAnchor();

    /**
     * Runs only if some installed app handles image capture; otherwise it shows a toast.
     */
    public void launchCamera(Context context) {
        if (AppUtils.canHandleIntent(context, MediaStore.ACTION_IMAGE_CAPTURE)) {
            Intent imageIntent = new Intent();
            imageIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file through EXTRA_OUTPUT. For that reason
            // the code-1 branch of onActivityResult does not read the returned intent.
            File photoFile = new File(AppUtils.getLocalPhotoPath(context, "temp_user_picture"));
            Uri photoUri = AppUtils.getFileUri(context, photoFile);
            imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Request code 1 is matched in onActivityResult.
            startActivityForResult(imageIntent, 1);
        } else {
            Toast.makeText(context, R.string.global_no_app_to_haddle, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onTakePicture() {
        Telemetry.disableScreenTracking();
        launchCamera(context);
    }

    @Override
    public void onPickFromGallery() {
        if (AppUtils.canHandleIntent(context, Intent.ACTION_PICK)) {
            // On the first attempt without permission, this returns false and the picker is not
            // opened.
            boolean hasStoragePermission = requestStoragePermission();
            if (hasStoragePermission) {
                Telemetry.disableScreenTracking();
                Intent searchIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 2 is matched in onActivityResult, and the picked image arrives in
                // the result intent.
                startActivityForResult(searchIntent, 2);
            }
        } else {
            Toast.makeText(context, R.string.global_no_app_to_haddle, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scopes SvodViewModel to this fragment, starts its fetch, touches the cast session, and
     * re-reads the cast container from the given view.
     */
    protected void initViews(View view) {
        viewModel = ViewModelProviders.of(this).get(SvodViewModel.class);
        viewModel.fetchSvod(context);

        initPresenter();
        castContainer = view.findViewById(R.id.cast_container);

        // A one-shot flag: it is cleared before logging, so the initial-load event is logged at
        // most once per time the flag is set.
        if (AppUtils.getBoolPref(context, getString(R.string.setting), "splash_screen_opened", false)) {
            AppUtils.putBoolPref(context, getString(R.string.setting), "splash_screen_opened", false);
            // Elapsed milliseconds since DeviceInfo's start time; for example, a start of 1000 and
            // a current time of 3500 give 2500.
            long tat = System.currentTimeMillis() - DeviceInfo.getStartTime();
            Telemetry.logEvent(context, "INITIAL_LOAD_ANDROID",
                    "INITIAL_LOAD_ANDROID",
                    "", "",
                    tat,
                    "success"
                    , "");
        }
        // The left-menu icon calls showErrorDialog on the host, which must implement Navigator.
        view.findViewById(R.id.iv_left_menu).setOnClickListener(view1 -> ((Navigator) context).showErrorDialog());
    }

    /**
     * Null-safe because the container may be absent from the layout or not yet looked up.
     */
    protected void setCastVisibility(int visibility) {
        if (castContainer != null) {
            castContainer.setVisibility(visibility);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Drops any earlier subscription so repeated activity creation never leaves two
        // subscriptions active.
        if (disposable != null) {
            disposable.dispose();
        }
        // The bus takes Kotlin function types, so each lambda returns Unit.INSTANCE.
        disposable = RxEventBus.instance.subscribe(event -> {
            if (event instanceof RefreshStackPages) {
                // Latches to true on the first RefreshStackPages event; nothing in this class
                // resets it.
                if (!stacksRefreshed) {
                    stacksRefreshed = true;
                }
            }

            return Unit.INSTANCE;
        }, error -> {
            error.printStackTrace();
            return Unit.INSTANCE;
        });
    }

    /**
     * Starts false per fragment instance.
     */
    private boolean stacksRefreshed = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 come from launchCamera and onPickFromGallery.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    AppUtils.uploadProfilePicture(getActivity());
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    AppUtils.uploadPictureFromIntent(getActivity(), data);
                }
                break;
            // On this code, a case-insensitive "success" STATUS extra publishes RefreshStackPages,
            // which reaches this fragment's own subscription and any other subscribers.
            // Separately, RESULT_OK triggers the profile upload.
            case 11228:
                if (data != null) {
                    if (data.getStringExtra("STATUS").equalsIgnoreCase("success")) {
                        RxEventBus.instance.publish(new RefreshStackPages(true));
                    }
                }
                if (resultCode == Activity.RESULT_OK) {
                    AppUtils.uploadProfilePicture(getActivity());
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the fragment's lifetime, because the receivers, toasts and preferences all use
        // this field.
        this.context = context;
        CastSessionHelper.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu would never run for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.play_feed, menu);
        // Binds the Cast route button to the media_route_menu_item entry of the inflated play_feed
        // menu.
        CastButtonFactory.setUpMediaRouteButton(context, menu, R.id.media_route_menu_item);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before super.onCreateView, so the subclass must have inflated its root view
        // already.
        setUpToolbar();
        findCastContainer();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposal happens here rather than in onDestroyView, so the subscription outlives the
        // view.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The picture receiver calls this with null, so implementations must accept null.
     */
    public abstract void setProfile(ProfileData profile);

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on pause, so update broadcasts sent while the fragment is not resumed are
        // not received.
        LocalBroadcaster.getInstance(context).unregisterReceiver(pictureUpdateReceiver);
        LocalBroadcaster.getInstance(context).unregisterReceiver(nameUpdateReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, this runs the check again, which now returns true at its first test.
        if (requestCode == 78) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers with the intent actions "user_image_updated" and "user_name_update_receiver",
        // paired with the unregisters in onPause.
        LocalBroadcaster.getInstance(context).registerReceiver(pictureUpdateReceiver, new IntentFilter("user_image_updated"));
        LocalBroadcaster.getInstance(context).registerReceiver(nameUpdateReceiver, new IntentFilter("user_name_update_receiver"));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called when the name update broadcast reports "success".
     */
    protected abstract void onUpdateSuccess();

    /**
     * Called from initViews.
     */
    public void initPresenter() {
        resetSession();
    }

    /**
     * Receives the picture-upload result; the "status" extra chooses between success and failure.
     */
    private BroadcastReceiver pictureUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("status").equals("success")) {
                setProfile(null);
                try {
                    // The outer context field is used because the onReceive parameter shadows it.
                    // JSONObject.put can throw a checked JSONException, and it is swallowed so a
                    // logging failure does not undo the success handling.
                    Telemetry.logEventDelegate(BaseFeedFragment.this.context, "PROFILE", "UPDATE_PICTURE", "", "", 0L, "success", "", new JSONObject().put("source", "PROFILE_PAGE"));
                } catch (Exception e) {
                }
            } else {
                // Any status other than "success" is treated as a network failure.
                AppUtils.showNetworkError(getActivity());
            }
        }
    };

    /**
     * Receives the name-update result in the same way as the picture receiver.
     */
    private BroadcastReceiver nameUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("status").equals("success")) {
                onUpdateSuccess();
            } else {
                AppUtils.showNetworkError(getActivity());
            }
        }
    };
}
