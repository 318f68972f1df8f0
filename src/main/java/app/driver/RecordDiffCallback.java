/*
 * Compares two lists of RecordNameModel for DiffUtil. Records count as the same item when their
 * car text matches, and as having the same contents when their curTime matches. Both lists are
 * held by reference, so the caller must finish the diff before changing either one.
 */
package app.driver;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import kz.valtavan.aparupassenger.model.RecordNameModel;

public class RecordDiffCallback extends DiffUtil.Callback {

    private final List<RecordNameModel> oldList;
    private final List<RecordNameModel> newList;

    public RecordDiffCallback(List<RecordNameModel> oldList, List<RecordNameModel> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    // size of the old list
    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    // size of the new list
    @Override
    public int getNewListSize() {
        return newList.size();
    }

    // same item when the car matches
    @Override
    public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        final RecordNameModel oldRecord = oldList.get(oldItemPosition);
        final RecordNameModel newRecord = newList.get(newItemPosition);
        // Two offers with the same car text count as one item even if their other fields differ; a
        // changed car text is seen as a removal plus an insertion.
        return oldRecord.getAuto().equals(newRecord.getAuto());
    }
    // same contents when the time matches
    @Override
    public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {
        RecordNameModel oldRecord = oldList.get(oldItemPosition);
        RecordNameModel newRecord = newList.get(newItemPosition);
        // A new curTime marks the card as changed, so it is rebound and its progress bar restarts
        // from the new start time.
        return oldRecord.getCurTime().equals(newRecord.getCurTime());
    }
}
