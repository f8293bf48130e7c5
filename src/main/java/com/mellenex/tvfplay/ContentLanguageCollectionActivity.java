/*
 * Shows a grid of content languages fetched from the server, lets the user toggle any of them, and
 * on Next saves the selected ids to shared preferences, logs telemetry and routes onward. onCreate
 * starts the SVOD fetch in the view model, then setupViews wires the Next button and enqueues the
 * language request. Each entry in the response becomes a LabelModel that is appended to languages
 * and drawn by addLanguageView, which packs three items per row. Item clicks flip the model's
 * selected flag and call updateNextButton, whose alpha doubles as the enabled flag the Next
 * handler checks.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.mellenex.tvfplay.payment.PaymentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ContentFilter;
import unnamed.LabelModel;
import unnamed.LocaleActivity;
import unnamed.SvodViewModel;
import unnamed.Telemetry;

import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class ContentLanguageCollectionActivity extends LocaleActivity {

    /**
     * Models in server order, shared by the item click handlers, updateNextButton and the Next
     * handler, which all read the selected flags.
     */
    List<LabelModel> languages;
    private LinearLayout languageRoot;
    private TextView nextButton;
    /**
     * Edge length of each item image in pixels, set from 92dp in setupViews before any item is
     * added.
     */
    private float imageSize;
    /**
     * Row that is currently receiving items; it is replaced each time itemCount reaches a multiple
     * of three.
     */
    private LinearLayout currentRow;
    private int itemCount = 0;
    ApiService apiService;
    ImageView tempImageView;
    /**
     * Reset in both onCreate and onResume, so time-spent logs measure from the latest resume.
     */
    long pageStartTime;

    private SvodViewModel viewModel;


    /**
     * First check if any language preference is selected. If not, disable the next button lower the opacity of the next button and make it translucent
     */
    private void updateNextButton() {
        boolean isClicked = false;
        for (LabelModel languageModel : languages) {
            if (languageModel.isSelected()) {
                isClicked = true;
            }
        }

        // Alpha 1 means at least one language is selected; the Next handler treats any other alpha
        // as disabled, so these two values are the button's real enabled state.
        if (isClicked) {
            nextButton.setAlpha(1F);
        } else {
            nextButton.setAlpha(0.2F);
        }
    }

    /**
     * Apply window style to the activity.
     */
    private void applyWindowStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.mprimary));
        }
    }

    /**
     * Initialize all the views here and bind the click events to the views
     */
    private void setupViews() {
        apiService = ApiClient.getApiRetrofit(this).create(ApiService.class);
        languages = new ArrayList<>();
        new ArrayList<>();
        languageRoot = findViewById(R.id.linLanuguageRoot);
        tempImageView = findViewById(R.id.tempIv);
        Drawable drawable = ContextCompat.getDrawable(ContentLanguageCollectionActivity.this, R.drawable.translate_inloop);
        tempImageView.setImageDrawable(drawable);
        nextButton = findViewById(R.id.tvNext);
        nextButton.setOnClickListener(v -> {
            // Ignores taps while nothing is selected, which also guarantees the builder below
            // holds at least one id followed by a comma.
            if (nextButton.getAlpha() != 1F) {
                return;
            }
            StringBuilder selectedLanguages = new StringBuilder();
            for (ContentFilter language : languages) {
                if (language.isSelected()) {
                    selectedLanguages.append(language.getId()).append(",");
                }
            }
            // Drops the trailing comma, e.g. "3,7," becomes "3,7".
            selectedLanguages = new StringBuilder(selectedLanguages.substring(0, selectedLanguages.length() - 1));
            JSONObject tempObj = new JSONObject();
            String finalSelectedLanguages;
            if (!selectedLanguages.toString().equals("")) {
                // The ids are split again and passed to MainActivity.joinSorted; its result is the
                // value that is both logged and stored.
                finalSelectedLanguages = MainActivity.joinSorted(selectedLanguages.toString().split(","));
            } else {
                finalSelectedLanguages = selectedLanguages.toString();
            }
            try {
                tempObj.put("source", "LANGUAGE_MODULE_PAGE");
                tempObj.put("value", finalSelectedLanguages);

                Telemetry.logEventDelegate(getBaseContext(), "LANGUAGE_MODULE", "NEXT", "", "", 0L, "success", "", tempObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any reader of the chosen languages must use these exact file and key strings.
            SharedPreferences preferences = getSharedPreferences("shared preferences content fileter", Context.MODE_PRIVATE);
            preferences.edit().putString("preference languages", finalSelectedLanguages).apply();
            String userName = getIntent().getStringExtra("EMAIL");
            preferences.edit().putString("usernmae", userName).apply();

            if (getIntent().getBooleanExtra("social", false)) {

                // Navigation waits for SVOD data from the view model, whose fetch onCreate already
                // started; a null value is ignored. Applicable and subscribed goes to
                // MainActivity; applicable but not subscribed goes to PaymentActivity when the
                // welcome URL is null or empty, otherwise to PaymentWelcomeActivity with that URL;
                // not applicable goes to MainActivity.
                viewModel.getSvodLiveData(getBaseContext()).observe(this, data -> {
                    if (data != null) {
                        Intent intent2;
                        if (data.getSvodApplicable()) {
                            if (data.getSubscribed()) {
                                intent2 = new Intent(getBaseContext(), MainActivity.class);

                            } else {
                                if (data.getSvodWelcomeUrl() == null || data.getSvodWelcomeUrl().equals("")) {
                                    intent2 = new Intent(getBaseContext(), PaymentActivity.class);
                                } else {
                                    intent2 = new Intent(getBaseContext(), PaymentWelcomeActivity.class);
                                    intent2.putExtra("welcomeURL", data.getSvodWelcomeUrl());
                                }

                            }

                        } else {
                            intent2 = new Intent(getBaseContext(), MainActivity.class);
                        }

                        // All incoming extras are forwarded, so the next screen sees the same
                        // EMAIL, social and source data.
                        intent2.putExtras(getIntent());

                        startActivity(intent2);
                        Telemetry.logTimeSpent(getBaseContext(), "LANGUAGE_MODULE_PAGE", "LANGUAGE_MODULE_PAGE", "", "", (System.currentTimeMillis() - pageStartTime), "success", "");
                    }
                });

            } else {

                // A guest who arrived with a from_activity extra opens EnterName for a result that
                // onActivityResult relays. Other guests go straight to MainActivity and this
                // screen closes. Non-guests open EnterName and this screen stays on the back
                // stack.
                if (getIntent().hasExtra("from_activity") && AppUtils.isGuest()) {
                    Intent enterNameIntent = new Intent(getBaseContext(), EnterNameActivity.class);
                    enterNameIntent.putExtras(getIntent());
                    startActivityForResult(enterNameIntent, 11230);
                } else {
                    if (AppUtils.isGuest()) {
                        Intent enterNameIntent = new Intent(getBaseContext(), MainActivity.class);
                        enterNameIntent.putExtras(getIntent());
                        startActivity(enterNameIntent);

                        finish();
                    } else {
                        Intent enterNameIntent = new Intent(getBaseContext(), EnterNameActivity.class);
                        enterNameIntent.putExtras(getIntent());
                        startActivity(enterNameIntent);
                    }

                }
                Telemetry.logTimeSpent(getBaseContext(), "LANGUAGE_MODULE_PAGE", "LANGUAGE_MODULE_PAGE", "", "", (System.currentTimeMillis() - pageStartTime), "success", "");
            }
        });

        // Converts 92dp to pixels for the current display density, e.g. 276px at density 3.
        imageSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 92f, getResources().getDisplayMetrics());

        // Captured before the request so that failure logs can report how long the call took.
        long startTime = System.currentTimeMillis();
        Call<Object> call = apiService.getLanguages();
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                // A non-successful response is logged with its elapsed time and URL and leaves the
                // grid empty, which keeps Next disabled.
                if (!response.isSuccessful()) {
                    String message = AppUtils.getErrorMessage(getBaseContext(), response);
                    Telemetry.logFailure(getBaseContext(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR", message, -1, call.request().url().toString(), "LANGUAGE_MODULE", "get");
                    return;
                }
                //noinspection unchecked
                Object languageData = ((LinkedTreeMap) response.body()).get("data");
                // Gson parses the untyped body into nested LinkedTreeMap values; this expects
                // data.languages to be a list of maps carrying id, name and mobile_image_url.
                List languageResponse = (List) ((LinkedTreeMap) languageData).get("languages");
                // With no languages there is nothing to pick, so the user is sent to name entry;
                // the loop below then runs zero times.
                if (languageResponse.size() == 0) {
                    Intent enterNameActivityIntent = new Intent(getBaseContext(), EnterNameActivity.class);
                    enterNameActivityIntent.putExtras(getIntent());
                    startActivity(enterNameActivityIntent);
                    finish();
                }
                //noinspection unchecked
                for (LinkedTreeMap responseObject : (List<LinkedTreeMap>) languageResponse) {
                    LabelModel label = new LabelModel();
                    // Each field goes through toString, and numbers parsed into Object by Gson are
                    // Double, so an id sent as 3 is stored as "3.0".
                    label.setId(responseObject.get("id").toString());
                    label.setName(responseObject.get("name").toString());
                    label.setImageUrl(responseObject.get("mobile_image_url").toString());
                    // Starts unselected to match the untinted image.
                    label.setSelected(false);
                    languages.add(label);
                    addLanguageView(label);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A network or conversion failure is only logged; no items are added.
                Telemetry.logFailure(getBaseContext(), "API_ERROR", "API_ERROR", (System.currentTimeMillis() - startTime), "API_ERROR", t.getMessage(), -1, call.request().url().toString(), "LANGUAGE_MODULE", "get");

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles the EnterName request started from the Next handler. An OK result passes
        // its data back to whoever started this screen, and any other result reports cancellation;
        // in both cases this screen closes.
        if (requestCode == 11230) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Run all methods required to initialize the components in the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start time for the UI_RENDERED duration logged at the end of onCreate.
        pageStartTime = System.currentTimeMillis();
        setContentView(R.layout.activity_content_language_collection);
        // Starting the fetch here gives the SVOD data time to arrive before Next is pressed in the
        // social flow.
        viewModel = ViewModelProviders.of(this).get(SvodViewModel.class);
        viewModel.fetchSvod(this);


        applyWindowStyle();
        setupViews();
        JSONObject object = new JSONObject();
        try {
            // Falls back to CREATE_PASSWORD_PAGE when the caller supplied no SOURCE extra.
            if (getIntent().hasExtra("SOURCE")) {
                object.put("source", getIntent().getStringExtra("SOURCE"));
            } else {
                object.put("source", "CREATE_PASSWORD_PAGE");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Telemetry.logEventDelegate(this, "LANGUAGE_MODULE", "UI_RENDERED", "", "", (System.currentTimeMillis() - pageStartTime), "success", "", object);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the timer so that time spent on the page excludes time spent in the background.
        pageStartTime = System.currentTimeMillis();
    }

    /**
     * Add a language image item to a horizontal linear layout. Each row contains 3 items(languages)
     */
    private void addLanguageView(final LabelModel language) {
        // Every third item starts a new full-width horizontal row, e.g. items 0–2 share the first
        // row and item 3 opens the second.
        if (itemCount % 3 == 0) {
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, 20, 20, 20);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            languageRoot.addView(linearLayout);
            currentRow = linearLayout;
        }
        // currentRow is always set by the time this runs, because itemCount starts at 0 and the
        // first call creates a row.
        if (currentRow != null) {
            LinearLayout itemLayout = new LinearLayout(this);
            // Zero width with weight 1 splits the row evenly among the items it holds; a last row
            // with two items gives each one half.
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            itemLayoutParams.weight = 1f;
            itemLayoutParams.setMargins(10, 10, 10, 10);
            itemLayout.setLayoutParams(itemLayoutParams);
            itemLayout.setGravity(Gravity.CENTER);
            currentRow.addView(itemLayout);

            LayoutInflater inflater = getLayoutInflater();
            // Inflating with itemLayout as the root attaches the item and returns itemLayout, so
            // findViewById searches inside it.
            View itemView = inflater.inflate(R.layout.conetnt_language_image_item, itemLayout);
            // A square of imageSize pixels, centred in its cell.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) imageSize, (int) imageSize);
            final ImageView imageView = itemView.findViewById(R.id.ivLanguage);
            params.gravity = Gravity.CENTER;

            imageView.setLayoutParams(params);
            imageView.setOnClickListener(v -> {
                if (language.isSelected()) {
                    // MULTIPLY with white leaves the image unchanged, so this removes the
                    // highlight tint.
                    imageView.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
                    language.setSelected(false);
                } else {
                    imageView.setColorFilter(Color.parseColor("#f2ad13"), PorterDuff.Mode.MULTIPLY);
                    language.setSelected(true);
                }
                updateNextButton();
            });
            // Glide is skipped for a finishing activity, which can happen when a response arrives
            // late or when the empty-list path has just called finish.
            if (!isFinishing()) {
                Glide.with(this).load(language.getImageUrl()).into(imageView);
            }
            // Counted only after the item is placed, so the modulo check above lines up with the
            // actual item positions.
            itemCount++;
        }

    }
}
