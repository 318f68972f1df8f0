/*
 * A bottom sheet that collects a description and, when dialogType is 3, a phone number, then hands
 * them to a listener. Save checks the input, calls onSave with the description and the normalized
 * phone, and dismisses; each dismissal then calls onDismissed on the same listener. The contacts
 * button asks for READ_CONTACTS if needed, opens the contact picker and writes the contact's first
 * number into the phone field. Both result launchers are registered in the constructor. Views are
 * looked up through a per-id cache that is emptied when the view is destroyed.
 */
package kz.valtavan.aparupassenger.passenger.calltaxi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

import java.util.LinkedHashMap;
import java.util.Map;

import app.common.ToastUtils;
import app.resources.ResourceIds;
import app.ui.PhoneUtils;

import kz.valtavan.aparupassenger.R;

import kotlin.text.StringsKt;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;
import androidx.activity.result.contract.ActivityResultContracts.PickContact;

public final class DescriptionDialog extends BottomSheetDialogFragment {
    /**
     * Set only for dialogType 3 in onCreateView; onContactPicked writes the picked number into it.
     */
    private EditText phoneView;
    /**
     * Maps view ids to views already found under getView().
     */
    public Map<Integer, View> _$_findViewCache = new LinkedHashMap<>();
    private final String hintText;
    /**
     * saveListener and dismissListener get the same constructor argument; saveListener is only
     * checked for null in onCreate, and dismissListener receives both callbacks.
     */
    private final DescriptionDialogListener saveListener;
    /**
     * Only the value 3 changes behaviour: the delivery layout, the phone mask, the contacts button
     * and the phone check on save.
     */
    private final int dialogType;
    private final String initialText;
    private final String initialPhone;
    private final DescriptionDialogListener dismissListener;
    /**
     * Registered in the constructor because the Activity Result API requires registration before
     * the fragment reaches the CREATED state.
     */
    private final ActivityResultLauncher<Void> pickContactLauncher;
    private final ActivityResultLauncher<String> readContactsLauncher;
    /**
     * One listener serves the close icon, the description field and the save button, told apart by
     * view id.
     */
    private final View.OnClickListener dialogListener;

    public interface DescriptionDialogListener {
        void onDismissed();

        void onSave(String description, String phone);
    }

    /** The framework's constructor for a dialog it recreates; without a listener the dialog closes. */
    public DescriptionDialog() {
        this(null, null, 0, null, null);
    }

    public DescriptionDialog(String hintText, DescriptionDialogListener _saveClickListener, int dialogType, String initialText, String phone) {
        this.hintText = hintText;
        this.saveListener = _saveClickListener;
        this.dialogType = dialogType;
        this.initialText = initialText;
        this.initialPhone = phone;
        this.dismissListener = _saveClickListener;
        this.pickContactLauncher = registerForActivityResult(new PickContact(), uri -> onContactPicked(this, uri));
        this.readContactsLauncher = registerForActivityResult(new RequestPermission(), isGranted -> onPermissionResult(this, isGranted));
        this.dialogListener = view -> onDialogClick(this, view);
    }

    /**
     * Close dismisses and save validates; any other id, such as a click on the description field,
     * does nothing.
     */
    private static void onDialogClick(DescriptionDialog dialog, View it) {
        int id = it.getId();
        if (id != R.id.close_img) {
            if (id == R.id.save) {
                int descriptionEditText = ResourceIds.descriptionEditText;
                CharSequence text = ((EditText) dialog._$_findCachedViewById(descriptionEditText)).getText();
                // An empty description shakes the field and shows a toast, and nothing is saved.
                if (text.length() == 0) {
                    dialog.showInvalidInput();
                    return;
                }
                if (dialog.dialogType == 3) {
                    int phoneEditText = ResourceIds.phoneEditText;
                    CharSequence phoneText = ((EditText) dialog._$_findCachedViewById(phoneEditText)).getText();
                    // For the phone layout the number must be non-empty and must normalize to
                    // exactly 11 characters, or a toast is shown and nothing is saved.
                    if (phoneText.length() == 0
                            || PhoneUtils.normalizePhone(((EditText) dialog._$_findCachedViewById(phoneEditText)).getText().toString()).length() != 11) {
                        ToastUtils.showToast("Введите корретный номер телефона");
                        return;
                    }
                }
                DescriptionDialogListener descriptionDialogListener = dialog.dismissListener;
                String description = ((EditText) dialog._$_findCachedViewById(descriptionEditText)).getText().toString();
                EditText phoneEdit = (EditText) dialog._$_findCachedViewById(ResourceIds.phoneEditText);
                // If no phone field is found, the ternary yields null and String.valueOf makes it
                // the text "null" before normalizing.
                descriptionDialogListener.onSave(description, PhoneUtils.normalizePhone(String.valueOf(phoneEdit != null ? phoneEdit.getText() : null)));
                // The dismissal runs onDismiss, so the listener gets onSave followed by
                // onDismissed.
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
    }

    private static void onPermissionResult(DescriptionDialog dialog, Boolean isGranted) {
        // A denied permission does nothing, and the picker stays closed.
        if (isGranted) {
            dialog.pickContactLauncher.launch(null);
        }
    }

    /**
     * Uses hintText, lowercased, as the name of the missing value in the toast, then turns the
     * hint orange and plays the shake animation.
     */
    private void showInvalidInput() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.edittext_wrong_anim);
        String lowerCase = this.hintText.toLowerCase();
        ToastUtils.showToast("Укажите " + lowerCase);
        int descriptionEditText = ResourceIds.descriptionEditText;
        ((EditText) _$_findCachedViewById(descriptionEditText)).setHintTextColor(getResources().getColor(R.color.new_orange));
        ((EditText) _$_findCachedViewById(descriptionEditText)).startAnimation(shake);
    }

    // Puts the first phone number of the picked contact into the phone field
    private static void onContactPicked(DescriptionDialog dialog, Uri uri) {
        if (dialog.getContext() != null) {
            Context context = dialog.getContext();
            Cursor phoneCursor = null;
            // The picker returns a null uri when the user cancels; in that case, or without a
            // content resolver, nothing happens.
            if ((context != null ? context.getContentResolver() : null) != null && uri != null) {
                Context resolverContext = dialog.getContext();
                ContentResolver contentResolver;
                Cursor contactCursor;
                if (resolverContext != null && (contentResolver = resolverContext.getContentResolver()) != null) {
                    contactCursor = contentResolver.query(uri, null, null, null, null);
                } else {
                    contactCursor = null;
                }
                // Only the first row of the picked contact is read, for its _id.
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    String contactId = contactCursor.getString(contactCursor.getColumnIndexOrThrow("_id"));
                    // Phones are looked up only when has_phone_number equals "1", ignoring case.
                    if (StringsKt.equals(contactCursor.getString(contactCursor.getColumnIndex("has_phone_number")), "1", true)) {
                        Context phoneContext = dialog.getContext();
                        if (phoneContext != null) {
                            ContentResolver phoneResolver = phoneContext.getContentResolver();
                            if (phoneResolver != null) {
                                // Queries the phone data table for rows whose contact_id matches
                                // the picked contact.
                                phoneCursor = phoneResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null, "contact_id = ?", new String[]{contactId}, null);
                            }
                        }
                        if (phoneCursor != null && phoneCursor.moveToFirst()) {
                            // "data1" is the column of the phone number itself in that table, and
                            // only the first row is used.
                            String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                            TextView textView = dialog.phoneView;
                            if (textView != null) {
                                textView.setText(PhoneUtils.normalizePhone(phoneNumber));
                            }
                        }
                        // Both cursors are closed on the paths that opened them.
                        if (phoneCursor != null) {
                            phoneCursor.close();
                        }
                    }
                }
                if (contactCursor != null) {
                    contactCursor.close();
                }
            }
        }
    }

    /**
     * Opens the picker directly when READ_CONTACTS is already granted.
     * Otherwise it requests the permission, and onPermissionResult opens the picker on a grant. A
     * null context takes the request path.
     */
    private static void onContactsClick(DescriptionDialog dialog, View it) {
        Context context = dialog.getContext();
        if (context != null && ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
            dialog.pickContactLauncher.launch(null);
        } else {
            dialog.readContactsLauncher.launch("android.permission.READ_CONTACTS");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set here, before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.BottomDialogStyle);
        // A dialog recreated through the no-argument constructor has no listener, so it is
        // dismissed at once, allowing state loss.
        if (saveListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (this.dialogType == 3) {
            view = inflater.inflate(R.layout.delivery_description_dialog, container, false);
            int phoneEditText = ResourceIds.phoneEditText;
            if ((this.phoneView = (EditText) view.findViewById(phoneEditText)) != null) {
                // Phone input mask "8 (___) ___-__-__"
                Slot[] slots = new UnderscoreDigitSlotsParser().parseSlots("8 (___) ___-__-__");
                MaskImpl mask = MaskImpl.createTerminated(slots);
                mask.setHideHardcodedHead(true);
                FormatWatcher watcher = new MaskFormatWatcher(mask);
                watcher.installOn(this.phoneView);
            }
            ((EditText) view.findViewById(phoneEditText)).setText(this.initialPhone);
            ((TextView) view.findViewById(ResourceIds.contactsButton)).setOnClickListener(it -> onContactsClick(this, it));
        } else {
            view = inflater.inflate(R.layout.description_dialog, container, false);
        }
        ((ImageView) view.findViewById(ResourceIds.close_img)).setOnClickListener(this.dialogListener);
        int descriptionEditText = ResourceIds.descriptionEditText;
        ((EditText) view.findViewById(descriptionEditText)).setOnClickListener(this.dialogListener);
        ((Button) view.findViewById(ResourceIds.save)).setOnClickListener(this.dialogListener);
        ((EditText) view.findViewById(descriptionEditText)).setHint(this.hintText);
        ((EditText) view.findViewById(descriptionEditText)).setText(this.initialText);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told before the framework finishes the dismissal.
        this.dismissListener.onDismissed();
        super.onDismiss(dialog);
    }

    public void _$_clearFindViewByIdCache() {
        this._$_findViewCache.clear();
    }

    /**
     * On a cache miss the view is searched under the root view, and only non-null results are
     * stored; with no root view, or no match, it returns null.
     */
    public View _$_findCachedViewById(int i) {
        Map<Integer, View> map = this._$_findViewCache;
        View view = map.get(i);
        if (view == null) {
            View rootView = getView();
            if (rootView != null) {
                view = rootView.findViewById(i);
                if (view != null) {
                    map.put(i, view);
                    return view;
                }
            }
            view = null;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache keeps views of the destroyed layout from being returned after the
        // view is created again.
        _$_clearFindViewByIdCache();
    }
}
