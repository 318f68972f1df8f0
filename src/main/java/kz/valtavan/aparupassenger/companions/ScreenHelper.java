/*
 * Base helper for screens that keep their views outside the Android component: initWithView stores
 * a root view and its context. The find methods search that root or a given layout and cast the
 * result, unchecked, to whatever type the caller assigns. Views can be bound to integer tags kept
 * in a map for later lookup by getViewTag.
 */
package kz.valtavan.aparupassenger.companions;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import app.common.ErrorReporter;
import app.common.PreferenceStore;

import kz.valtavan.aparupassenger.model.DriverProfileModel;

public abstract class ScreenHelper {
    private View view;
    private Context context;
    private PreferenceStore prefs;
    private Gson gson = new Gson();
    /**
     * Keyed by each view's hashCode rather than the view itself, and read back by getViewTag.
     */
    private Map<Integer, Integer> viewTags = new HashMap<>();
    private Object owner;
    private CompanionOrderApi.ApiSession apiSession;

    public ScreenHelper(Object owner) {
        this.owner = owner;
        this.apiSession = new CompanionOrderApi.ApiSession();
    }

    /**
     * cls is ignored, so a wrong target type fails with ClassCastException at the caller's
     * assignment; a missing id makes v null, and the hashCode call then throws.
     */
    public <T> T bindTaggedView(View view, int id, int tag, Class<T> cls) {
        T v = findViewOfType(view, id, null);
        viewTags.put(v.hashCode(), tag);
        return v;
    }

    /**
     * prefs is created lazily; a stored profile that is null or fails to parse yields an empty
     * DriverProfileModel, and parse failures are reported.
     */
    public DriverProfileModel loadDriverProfile() {
        if (prefs == null) {
            prefs = new PreferenceStore(getContext());
        }
        DriverProfileModel profile = null;
        try {
            profile = gson.fromJson(prefs.getDriverProfile(), DriverProfileModel.class);
        } catch (Exception ex) {
            String account_id = prefs != null ? prefs.getAccountId() : "";
            ErrorReporter.reportError(ex, prefs.getDriverProfile(), account_id);
        }

        if (profile == null) {
            profile = new DriverProfileModel();
        }

        return profile;
    }

    /**
     * Must run before findViewById, findTaggedView, findTaggedViewFromRoot and inflateLayout,
     * which rely on the stored view or context.
     */
    public ScreenHelper initWithView(View view) {
        setView(view);
        attachContext(view);
        return this;
    }

    public  <T> T findViewById(int id) {
        T res = findViewOfType(view, id, null);
        return res;
    }

    public <T> T findTaggedView(int viewId, int tagId) {
        T res = bindTaggedView(view, viewId, tagId, null);
        return res;
    }

    public <T> T findTaggedViewFromRoot(int viewId, int tagId, Class<T> cls) {
        T res = bindTaggedView(view, viewId, tagId, null);
        return res;
    }

    public  <T> T findViewIn(View layout, int id) {
        T res = findViewOfType(layout, id, null);
        return res;
    }

    public <T> T findTaggedViewIn(View view, int id, int tag) {
        T res = bindTaggedView(view, id, tag, null);
        return res;
    }

    public <T> T findViewOfType(View view, int id, Class<T> cls) {
        return (T)view.findViewById(id);
    }

    public CompanionOrderApi.ApiSession getApiSession() {
        return apiSession;
    }

    public Context getContext() {
        return context;
    }

    public <T> T getActivity(Class<T> cls) {
        return (T)context;
    }

    protected Object getOwner() {
        return owner;
    }

    public <T> T inflateLayout(int layout_id) {
        LayoutInflater inflater = getActivity(Activity.class).getLayoutInflater();
        // With a null parent the inflated root's layout_ attributes are not applied, and the
        // caller must attach the view itself.
        return (T)inflater.inflate(layout_id, null, false);
    }

    public void attachContext(View view) {
        context = view.getContext();
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getViewTag(View view) {
        // A view never bound with a tag has no entry, so unboxing the null throws
        // NullPointerException.
        return viewTags.get(view.hashCode());
    }
}
