/*
 * Keeps one shared cache of units fetched page by page, plus the last single unit fetched by id,
 * and passes fetch callbacks on to registered observers. refresh and loadMore start a
 * UnitConnection with this object as its callback. onSuccess then replaces or extends the list and
 * clears the in-flight flag, while onError and onSessionExpired clear flags without touching the
 * cached data. Through these methods, isRefreshing and isSingleRefreshing allow at most one list
 * request and one single-unit request to be started until a callback clears the flag. Observers
 * are called after the holder's own state is updated, so they can read getCollection or getUnit at
 * once.
 */
package nl.welmemex.tcommtelematics.installer.api.unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchContext;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import timber.log.Timber;

public class UnitHolder implements FetchContext {
    /**
     * Page size sent as the limit query parameter; a page shorter than this is taken as the last
     * one.
     */
    public final static Integer mLimit = 25;
    /**
     * Created eagerly; with the private constructor, getInstance is the only way to reach an
     * instance.
     */
    private static UnitHolder ourInstance = new UnitHolder();

    private UnitCollection mCollection = new UnitCollection(new ArrayList<Unit>(), "initial");
    /**
     * Last unit fetched by id; getUnit checks it before searching the list.
     */
    private Unit mUnit;

    /**
     * Observers that receive every callback this holder gets, in registration order.
     */
    private List<FetchContext> mCallableContexts = new ArrayList<>();

    private boolean isRefreshing = false;
    private boolean isSingleRefreshing = false;
    /**
     * Set by setOutDated, setSingleOutDated and forceReset. While true, getUnit returns null, and
     * only a successful fetch clears it.
     */
    private boolean isOutDated = false;

    private Integer mCurrentPage = 1;
    /**
     * Turns false once a page comes back short, empty or overlapping what is held. It then blocks
     * both refresh and loadMore until reset sets it back.
     */
    private Boolean mMoreAvailable = true;

    public String mUnitSearch = "";

    private UnitHolder() {

    }

    /**
     * Advances the page before asking, so the request is for the next page: with page 3 loaded,
     * page 4 is fetched. Returns false and leaves the page unchanged while a list request runs or
     * nothing more is available.
     */
    public Boolean loadMore(String publicKey, String privateKey, String tag) {
        if(!isRefreshing() && mMoreAvailable) {
            Timber.e("LoadMore page %d", mCurrentPage);
            mCurrentPage++;
            refresh(publicKey, privateKey, tag);
            return true;
        } else {
            Timber.e("LoadMore cancelled");
            return false;
        }
    }

    /**
     * Fetches the current page, not page 1, so call reset first to start over. Returns false
     * without a request while another list request is in flight or mMoreAvailable is false.
     */
    public Boolean refresh(String publicKey, String privateKey, String tag) {
        Timber.d("Requesting refresh for page %s", String.valueOf(mCurrentPage));
        if(!isRefreshing() && mMoreAvailable) {
            isRefreshing = true;
            UnitConnection connection = new UnitConnection(publicKey, privateKey);
            connection.refresh(UnitHolder.this, getQueryParams(), tag);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches one unit with query parameters built by the caller. Only isSingleRefreshing guards
     * it, so it can run alongside a list request.
     */
    public Boolean refresh(String publicKey, String privateKey, HashMap<String, String> queryParams, Integer unitId, String tag){
        if(isSingleRefreshing()) { return false; }

        isSingleRefreshing = true;
        UnitConnection connection = new UnitConnection(publicKey, privateKey);
        connection.refresh(UnitHolder.this, queryParams, unitId, tag);
        return true;
    }

    /**
     * Built fresh on each call from mLimit, mCurrentPage and mUnitSearch. For example, search
     * "abc" on page 2 gives limit 25, page 2 and conditions[wildcard] abc, while a null or empty
     * search adds no wildcard condition.
     */
    public HashMap<String, String> getQueryParams() {
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("access_type[0]", "all");
        queryParams.put("sort_field", "reference");
        queryParams.put("conditions[inactive]", "0");
        queryParams.put("limit", String.valueOf(mLimit));
        queryParams.put("page",  String.valueOf(mCurrentPage));

        if (mUnitSearch != null && !mUnitSearch.equals("")){
            queryParams.put("conditions[wildcard]", mUnitSearch);
        }

        return queryParams;
    }

    /**
     * Returns to page 1 with an empty list and allows loading again. The in-flight flags and
     * isOutDated are left as they are.
     */
    public void reset() {
        mCollection = new UnitCollection(new ArrayList<Unit>(), "initial");
        mUnit = null;
        mCurrentPage = 1;
        mMoreAvailable = true;
    }

    public void resetFilters() {

    }

    public void resetSort() {

    }

    public void setSingleOutDated() {
        setOutDated();
        mUnit = null;
    }

    public void setOutDated() {
        isOutDated = true;
    }

    /**
     * Empties the cached list and single unit and marks the data outdated, but keeps mCurrentPage
     * and mMoreAvailable as they are.
     */
    public void forceReset() {
        setOutDated();
        mCollection = new UnitCollection(new ArrayList<Unit>(), "initial");
        mUnit = null;
    }

    public Boolean isOutDated() {
        return isOutDated;
    }

    public boolean isRefreshing() {
        return isRefreshing;
    }

    public boolean isSingleRefreshing() {
        return isSingleRefreshing;
    }

    public Unit getUnit(Integer unitId) {
        return getUnit(String.valueOf(unitId));
    }

    /**
     * Returns null while the data is outdated, even when a match is held. Otherwise it prefers
     * mUnit on a case-insensitive id match before searching the list.
     */
    public Unit getUnit(String unitId) {
        if(isOutDated()) { return null; }

        Timber.d("Attempting to find single Unit");

        if(mUnit != null && mUnit.id.equalsIgnoreCase(unitId)) {
            return mUnit;
        } else {
            return mCollection.getUnit(unitId);
        }
    }

    public UnitCollection getCollection() {
        return mCollection;
    }

    /**
     * The contains check keeps each observer registered once, so it is called once per callback.
     */
    public void registerCallableContext(FetchContext context) {
        if(!mCallableContexts.contains(context)){
            mCallableContexts.add(context);
        }
    }

    public void unRegisterCallableContext(FetchContext context) {
        if(mCallableContexts.contains(context)){
            mCallableContexts.remove(context);
        }

    }

    @Override
    public void onSuccess(FetchResult result) {
        Timber.d("Onsucces on unitholder");
        if(result instanceof UnitCollection) {
            isRefreshing = false;
            isOutDated = false;

            UnitCollection collection = (UnitCollection) result;
            Timber.e("New Collection size: %d", collection.getCollection().size());
            Timber.e("Collection size: %d", mCollection.getCollection().size());

            // Example: a page of 10 units with limit 25 marks this as the last page, while those
            // 10 units are still merged below.
            if(collection.getCollection().size() < mLimit){
                Timber.e("Collectoin size smaller than limit mMoreAvaialbe set: false");
                mMoreAvailable = false;
            }

            // A non-empty page with no overlap replaces the list on page 1 and is appended on
            // later pages. An empty or overlapping page stops further loading. On page 1 it still
            // replaces the list, so an empty first result clears what was shown; on later pages it
            // is dropped.
            if(collection.getUnits().size() != 0 && !mCollection.hasDuplicateEntries(collection)) {
                if(mCurrentPage.equals(1)) {
                    mCollection = collection;
                    mCollection.setIdentifier(collection.getIdentifier());
                } else {
                    mCollection.addUnitCollection(collection);
                    mCollection.setIdentifier(collection.getIdentifier());
                }
            } else {
                Timber.e("mMoreAvailable set : false");
                mMoreAvailable = false;
                if(mCurrentPage.equals(1)) {
                    mCollection = collection;
                    mCollection.setIdentifier(collection.getIdentifier());
                }
            }

            // Observers receive the fetched page itself, not the merged list. An exception from
            // one observer is logged so the rest are still called.
            for(FetchContext context : mCallableContexts){
                if(context != null) {
                    try {
                        context.onSuccess(result);
                    } catch (Exception e) {
                        Timber.d("UnitHolder:OnSuccess:(Calling observers)");
                        e.printStackTrace();
                    }
                }
            }
        }

        // The unit is stored in mUnit, but observers get only a UnitSuccess carrying its
        // identifier and read the unit back through getUnit.
        if(result instanceof Unit) {

            Timber.d("UnitOnSuccess setting this.mUnit");
            this.mUnit = (Unit) result;
            isSingleRefreshing = false;
            isOutDated = false;

            UnitSuccess unitSuccess = new UnitSuccess(result.getIdentifier());
            for(FetchContext context : mCallableContexts){
                if(context != null) {
                    try {
                        context.onSuccess(unitSuccess);
                    } catch (Exception e) {
                        Timber.d("UnitHolder:OnSuccess:(Calling observers)");
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onError(FetchError error) {
        Timber.d("OnError on unitholder");

        // Only a UnitError clears an in-flight flag, chosen by isSingle(). Other error types reach
        // observers but leave both flags unchanged. A failed page is asked for again by the next
        // loadMore.
        if(error instanceof UnitError) {

            UnitError ex = (UnitError) error;
            if(ex.isSingle()) {
                isSingleRefreshing = false;
            } else {
                isRefreshing = false;
                if(mCurrentPage > 1) {
                    mCurrentPage--;
                }
            }

        }

        for(FetchContext context : mCallableContexts){
            if(context != null) {
                try {
                    context.onError(error);
                } catch (Exception e) {
                    Timber.d("UnitHolder:OnError:(Calling observers)");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ends the requests in flight and forwards to observers.
     */
    @Override
    public void onSessionExpired(FetchError result) {
        isRefreshing = false;
        isSingleRefreshing = false;
        for(FetchContext context : mCallableContexts){
            if(context != null) {
                try {
                    context.onSessionExpired(result);
                } catch (Exception e) {
                    Timber.d("UnitHolder:OnSessionExpired:(Calling observers)");
                    e.printStackTrace();
                }
            }
        }
    }

    public static UnitHolder getInstance() {
        return ourInstance;
    }
}
