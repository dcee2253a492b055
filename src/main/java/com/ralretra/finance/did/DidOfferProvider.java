/*
 * Presenter for buying and managing numbers: each load, buy or cancel method sends one
 * asynchronous Retrofit request through PurchaseNetworkingService and reports the outcome to the
 * DidOfferView it holds. Loads call showProgress first and, on success, pass parsed data to the
 * view before hideProgress; HTTP errors and transport failures go to onFailure, while purchase
 * errors go to onBuyError. Countries come back as a flat offer list and are grouped by country
 * name into a sorted map, and areas are wrapped as DidArea objects. buildBuyJson assembles the
 * body buyDid sends, and the ranges and states callbacks reach the view through the public view
 * field.
 */
package com.ralretra.finance.did;

import android.content.Context;

import com.ralretra.tagmanager.GtmLayerProxy;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;
import com.ralretra.finance.plans.Plan;
import com.ralretra.networking.AccountInfo;
import com.ralretra.networking.NetworkClient;
import com.ralretra.networking.PurchaseNetworkingService;
import com.ralretra.util.CountryNames;
import com.ralretra.util.StringUtils;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class DidOfferProvider {

    /**
     * Public so DidRangesCallback and DidStatesCallback can report to the same view.
     */
    public DidOfferView view;
    Context context;

    public DidOfferProvider(Context context, DidOfferView view) {
        this.context = context;
        this.view = view;
    }

    public final void loadDidNumbers() {
        view.showProgress();

        PurchaseNetworkingService service = NetworkClient.createService(PurchaseNetworkingService.class);
        Call<List<DidNumber>> call = service.getDidNumbers("getDids");
        call.enqueue(new Callback<List<DidNumber>>() {
            @Override
            public final void onResponse(Call<List<DidNumber>> call, Response<List<DidNumber>> response) {
                if (response.isSuccessful()) {
                    // The cast assumes the converter returned an ArrayList, since showNumbers
                    // takes that type.
                    ArrayList<DidNumber> numbers = (ArrayList<DidNumber>) response.body();
                    view.showNumbers(numbers);
                    view.hideProgress();
                } else {
                    Log.e("DidOfferProvider Error " + response.code());
                    view.onFailure();
                }
            }

            @Override
            public final void onFailure(Call<List<DidNumber>> call, Throwable t) {
                Log.e("DidofferProvider  transaction failed " + t.getMessage());
                view.onFailure();
            }
        });
    }


    public final void loadCountries() {
        view.showProgress();
        PurchaseNetworkingService service = NetworkClient.createService(PurchaseNetworkingService.class);
        // Requests the offer list under the getCountries action; each Country is one priced period
        // for a country, so a country can appear several times.
        Call<List<Country>> call = service.getRestOfWorldCountries("getCountries");
        call.enqueue(new Callback<List<Country>>() {
            @Override
            public final void onResponse(Call<List<Country>> call, Response<List<Country>> response) {
                Log.d("DidofferProvider this is my response error body " + response.errorBody() + "response code " + response.code());
                if (response.isSuccessful()) {
                    List<Country> offers = response.body();
                    // Grouping turns the flat list into one array of period offers per country,
                    // the shape the country and duration spinners read.
                    TreeMap<String, Country[]> offersByCountry = groupByCountry(offers);
                    Log.e("DidOfferProvider: offers: )" + Country.describeAll(offersByCountry));
                    view.showCountries(offersByCountry);
                    view.hideProgress();
                } else {
                    Log.e("DidOfferProvider Error " + response.code());
                    view.onFailure();
                }
            }

            @Override
            public final void onFailure(Call<List<Country>> call, Throwable t) {
                Log.e("DidofferProvider  transaction failed " + t.getMessage());
                view.onFailure();
            }
        });
    }

    /**
     * Groups offers by countryName into a TreeMap sorted by that string, keeping each group in the
     * order received; each repeat copies the group into an array one slot longer. For offers
     * US/1m, DE/1m, US/3m the result is DE → [1m], US → [1m, 3m]. An empty list gives an empty
     * map, and a null countryName throws NullPointerException under natural ordering.
     */
    protected static TreeMap<String, Country[]> groupByCountry(List<Country> offers) {
        TreeMap<String, Country[]> offersByCountry = new TreeMap<String, Country[]>();

        for (Country offer : offers) {
            Country[] countries = offersByCountry.get(offer.countryName);
            if (countries != null) {
                Country[] grouped = new Country[countries.length + 1];
                System.arraycopy(countries, 0, grouped, 0, countries.length);
                grouped[countries.length] = offer;
                offersByCountry.put(offer.countryName, grouped);
            } else {
                offersByCountry.put(offer.countryName, new Country[]{offer});
            }
        }
        return offersByCountry;
    }

    /**
     * Requests the areas of one country, sending only the offer's id under Country.ID_KEY, e.g.
     * {"id": 42}.
     */
    public final void loadAreas(Country filter) {
        view.showProgress();
        try {
            JSONObject json = new JSONObject().put(Country.ID_KEY, filter.id);
            PurchaseNetworkingService service = NetworkClient.createService(PurchaseNetworkingService.class);
            Call<List<AccountInfo>> call = service.getAreas("getAreas", json);

            call.enqueue(new Callback<List<AccountInfo>>() {
                @Override
                public final void onResponse(Call<List<AccountInfo>> call, Response<List<AccountInfo>> response) {

                    Log.d("Retrofit on response ");
                    if (!response.isSuccessful()) {
                        Log.e("DidOfferProvider Error " + response.code());
                        view.onFailure();
                        return;
                    }
                    List<AccountInfo> accounts = response.body();

                    ArrayList<DidArea> areas = new ArrayList<>();

                    // Each AccountInfo entry becomes one DidArea, keeping the server's order.
                    for (AccountInfo accountInfo : accounts) {
                        areas.add(new DidArea(accountInfo));
                    }
                    view.showAreas(areas);
                    view.hideProgress();
                }

                @Override
                public final void onFailure(Call<List<AccountInfo>> call, Throwable t) {
                    Log.e("DidofferProvider  transaction failed " + t.getMessage());
                    view.onFailure();
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Area request keyed by plan: sends the plan id under DidEntry.pidKey and, when a filter is
     * given, its code under DidEntry.scKey; with a null filter the body carries only the plan id.
     * Responses are handled as in loadAreas.
     */
    public final void loadAreasForPlan(Plan plan, DidEntry filter) {
        view.showProgress();
        try {
            JSONObject json = new JSONObject().put(DidEntry.pidKey, plan.planId);
            if (filter != null) {
                json.put(DidEntry.scKey, filter.code);
            }
            PurchaseNetworkingService service = NetworkClient.createService(PurchaseNetworkingService.class);
            Call<List<AccountInfo>> call = service.getAreas("getAreas", json);

            call.enqueue(new Callback<List<AccountInfo>>() {
                @Override
                public final void onResponse(Call<List<AccountInfo>> call, Response<List<AccountInfo>> response) {

                    Log.d("Retrofit on response ");
                    if (!response.isSuccessful()) {
                        Log.e("DidOfferProvider Error " + response.code());
                        view.onFailure();
                        return;
                    }
                    List<AccountInfo> accounts = response.body();

                    ArrayList<DidArea> areas = new ArrayList<>();

                    for (AccountInfo accountInfo : accounts) {
                        areas.add(new DidArea(accountInfo));
                    }
                    view.showAreas(areas);
                    view.hideProgress();
                }

                @Override
                public final void onFailure(Call<List<AccountInfo>> call, Throwable t) {
                    Log.e("DidofferProvider  transaction failed " + t.getMessage());
                    view.onFailure();
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.hideProgress();
    }

    /**
     * Resolves the offer's countryName through CountryNames and pushes a tag-manager transaction
     * named "<name> Phone Number" under "INTDID" with the price as text, e.g. price 4.5 gives
     * "4.5".
     */
    public final void logCountrySelected(Country selected) {
        String country = selected.countryName;
        CountryNames countryNames = new CountryNames(context);
        country = countryNames.getCountryName(country);

        Log.d("Country name is " + country);
        GtmLayerProxy.getInstance(context)
                     .pushTransaction(country + " Phone Number", "INTDID", String.valueOf(selected.price));
    }

    /**
     * Sends a purchase body, normally from buildBuyJson, under the buyDid action and records the
     * purchase screen name as soon as the request is queued, before its outcome is known. Success
     * passes the new number to onNumberBought; an HTTP error reports "http" plus the status, e.g.
     * "http402", and a transport failure reports the general error string and hides progress.
     */
    public final void buyDid(JSONObject json) {
        view.showProgress();
        Log.d(getClass().getSimpleName() + " informing API server");
        Call<DidNumber> call = NetworkClient.createService(PurchaseNetworkingService.class)
                                            .buyDidNumber("buyDid", json);
        GtmLayerProxy.getInstance(context)
                     .pushScreenName("InternationalNumberPurchased");
        call.enqueue(new Callback<DidNumber>() {
            @Override
            public final void onResponse(Call<DidNumber> call, Response<DidNumber> response) {
                Log.d("DidofferProvider this is my response error body buyDidNumber " + response.errorBody() + "response code " + response.code());
                if (response.isSuccessful()) {
                    view.onNumberBought(response.body());
                } else {
                    Log.d("DidOfferProvider " + response.errorBody());
                    view.onBuyError("http" + response.code());
                }
            }

            @Override
            public final void onFailure(Call<DidNumber> call, Throwable t) {
                Log.e("DidofferProvider  transaction failed buyDidNumber" + t.getMessage() + " " + t
                .toString() + " " + t.getCause());
                view.onBuyError(context.getString(R.string.did_error_general));
                view.hideProgress();
            }

        });
    }


    /**
     * Builds the purchase request for the given offer and area. Google Play purchase details
     * are added under "gp" when both purchase data and an expiry date are present.
     */
    public static JSONObject buildBuyJson(Country country, DidArea area, String purchaseData, String expiryDate) throws JSONException {
        // Top-level keys mirror Country's serialized names for the offer and DidArea's key
        // constants for the chosen area.
        JSONObject json = new JSONObject();
        json.put(Country.ID_KEY, country.id);
        json.put(Country.CC_KEY, country.countryCode);
        json.put(Country.CO_KEY, country.countryName);

        json.put(DidArea.planTypeAn, area.areaName);
        json.put(DidArea.planTypeAc, area.offerId);
        json.put(DidArea.planTypeLa, area.monthlyFee);
        json.put(DidArea.planTypeVg, area.setupFee);

        if (!StringUtils.isNull(expiryDate) && purchaseData != null) {
            // add google play transaction details
            JSONObject gpJson = new JSONObject();

            // purchaseData must parse as a JSON object holding packageName and productId;
            // JSONObject.get throws JSONException when either is missing, and it reaches the
            // caller.
            JSONObject purchaseJson = new JSONObject(purchaseData);
            gpJson.put("pn", purchaseJson.get("packageName"));
            gpJson.put("sid", purchaseJson.get("productId"));
            // The whole purchase string is sent too, next to the two fields taken from it.
            gpJson.put("pd", purchaseData);
            gpJson.put("ed", expiryDate);
            json.put("gp", gpJson);

        }
        Log.d("DidOfferProvider buildBuyJson json: " + json);


        return json;
    }

    /**
     * Asks the server to drop a number under the cancelDid action, sending the number as "pn" and
     * the flag as "cn". Unlike the loads it shows no progress; success calls onNumberCancelled and
     * any error calls onFailure.
     */
    public final void cancelNumber(String number, boolean free) {


        try {
            JSONObject json = new JSONObject();
            json.put("pn", number);
            json.put("cn", free);
            PurchaseNetworkingService service = NetworkClient.createService(PurchaseNetworkingService.class);
            Call<ResponseBody> call = service.removeNumber("cancelDid", json);
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        response.toString();
                        view.onNumberCancelled();
                    } else {
                        Log.e("DidOfferProvider Error " + response.code());
                        view.onFailure();
                    }


                }

                @Override
                public final void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("DidofferProvider  transaction failed " + t.getMessage());
                    view.onFailure();
                }
            });
        }catch (JSONException e) {
            Log.e("DidOffer JsonException remove number",e);
        }
    }
}
