/*
 * Runs a town search as the reader types and returns the picked town to the previous screen. Each
 * text change goes to search, which cancels the request still pending and, from two letters on,
 * enqueues a new one. Its callbacks act only while their call is still pendingCall, so only the
 * latest text can fill the list. showTowns keeps the towns list and the adapter rows in the same
 * order, which lets a tapped row index its Town. In "myCity" mode the pick is stored in the app's
 * preferences before the screen closes.
 */
package fr.elnobex.ladepeche.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.annotations.SerializedName;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.util.BatchActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Town search. The reader types a name or a postal code and picks a town of the back end's list;
 * in the "myCity" mode the town becomes the reader's city ("cityPrefInsee", "cityPrefPath"), which
 * MyCityFragment reads when it is shown again.
 */
public class SearchCityActivity extends BatchActivity {

    /**
     * Intent extra naming the mode. Only SEARCH_MODE_MY_CITY stores the pick; with any other value
     * or no extra, a pick just closes the screen.
     */
    public static final String SEARCH_MODE = "searchMode";
    public static final String SEARCH_MODE_MY_CITY = "myCity";
    /**
     * Letters typed before the first search.
     */
    private static final int MIN_QUERY_LENGTH = 2;

    private String searchMode;
    private TextView messageView;
    private ArrayAdapter<String> resultsAdapter;
    /**
     * Row i of resultsAdapter shows towns.get(i); both are only refilled together in showTowns.
     */
    private final List<Town> towns = new ArrayList<>();
    /**
     * The only call whose answer may still be shown; search replaces it or sets it to null before
     * anything else.
     */
    private Call<DataTowns> pendingCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_city);

        Toolbar toolbar = findViewById(R.id.search_city_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchMode = getIntent().getStringExtra(SEARCH_MODE);
        messageView = findViewById(R.id.search_city_message);
        ListView resultsView = findViewById(R.id.search_city_results);
        resultsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        resultsView.setAdapter(resultsAdapter);
        // position is valid in towns because showTowns adds the rows in the order of the list.
        resultsView.setOnItemClickListener((parent, view, position, id) -> onTownPicked(towns.get(position)));

        EditText searchField = findViewById(R.id.search_city_field);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, deletions included, starts a search; for example " Al" trims to
                // "Al", two letters, so it is sent.
                search(s.toString().trim());
            }
        });
    }

    /**
     * Asks the back end for the towns matching the text; an answer to an older text is dropped.
     */
    private void search(String query) {
        // A cancelled call still reports to onFailure, but pendingCall no longer matches it, so
        // its callback does nothing.
        if (pendingCall != null) {
            pendingCall.cancel();
            pendingCall = null;
        }
        // For example "T" or an empty field clears the list and hides the message, without a
        // request.
        if (query.length() < MIN_QUERY_LENGTH) {
            showTowns(new ArrayList<>());
            messageView.setVisibility(View.GONE);
            return;
        }
        pendingCall = SOClientAPI.getClient().create(TownSearchAPI.class).searchTowns(query, "YOUR_SSO_API_KEY");
        pendingCall.enqueue(new Callback<DataTowns>() {
            @Override
            public void onResponse(Call<DataTowns> call, Response<DataTowns> response) {
                // Drops a late answer, so results for "To" cannot overwrite those already asked
                // for "Tou".
                if (call != pendingCall) {
                    return;
                }
                List<Town> found = new ArrayList<>();
                if (!response.isSuccessful()) {
                    Log.v("LOG", "SEARCH CITY ERROR " + response.code());
                    showTowns(found);
                    showMessage(R.string.search_city_error);
                    return;
                }
                // A missing body, data or towns level leaves the list empty, which then shows the
                // no-result message.
                if (response.body() != null && response.body().data != null && response.body().data.towns != null) {
                    found.addAll(response.body().data.towns);
                }
                showTowns(found);
                // 0 stands for no message: showMessage hides the view for it.
                showMessage(found.isEmpty() ? R.string.search_city_no_result : 0);
            }

            @Override
            public void onFailure(Call<DataTowns> call, Throwable t) {
                if (call == pendingCall) {
                    Log.v("LOG", "SEARCH CITY FAILURE " + t.getMessage());
                    showTowns(new ArrayList<>());
                    showMessage(R.string.search_city_error);
                }
            }
        });
    }

    /**
     * Rows read as the search_city_item string, filled with the town's city and postal code.
     */
    private void showTowns(List<Town> found) {
        towns.clear();
        towns.addAll(found);
        resultsAdapter.clear();
        for (Town town : found) {
            resultsAdapter.add(getString(R.string.search_city_item, town.city, town.postalCode));
        }
    }

    private void showMessage(int message) {
        // 0 is never a resource id, so it can safely mean "hide".
        if (message == 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    private void onTownPicked(Town town) {
        Log.v("LOG", "CITY PICKED " + town.inseeCode + " " + town.path);
        if (SEARCH_MODE_MY_CITY.equals(searchMode)) {
            // apply updates the preferences in memory at once and writes to disk in the
            // background, so the values can be read as soon as the previous screen resumes.
            getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE).edit()
                    .putString("cityPrefInsee", town.inseeCode)
                    .putString("cityPrefPath", town.path)
                    .apply();
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without storing any town, whatever the mode.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Town search of the SSO back end: "q" is a part of the name or the start of a postal code.
     */
    interface TownSearchAPI {
        /**
         * Relative path, resolved against the base URL of SOClientAPI's client.
         */
        @GET("towns/search")
        Call<DataTowns> searchTowns(@Query("q") String query, @Query("appid") String appId);
    }

    /**
     * {"data": {"towns": [{"insee_code", "postal_code", "city", "path"}]}}; path is the town's topic.
     */
    static class DataTowns {
        @SerializedName("data")
        TownList data;
    }

    static class TownList {
        @SerializedName("towns")
        List<Town> towns;
    }

    /**
     * city and postalCode make the row text; inseeCode and path are what a pick stores. Gson
     * leaves a field null when its key is absent.
     */
    static class Town {
        @SerializedName("insee_code")
        String inseeCode;
        @SerializedName("postal_code")
        String postalCode;
        @SerializedName("city")
        String city;
        @SerializedName("path")
        String path;
    }
}
