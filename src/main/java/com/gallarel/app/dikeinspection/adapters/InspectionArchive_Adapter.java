/*
 * Feeds a ListView of archived inspections that mixes date header rows and record rows from one
 * list of Item objects. Each position's isSection flag picks one of two view types. getView
 * inflates the matching layout once, keeps its TextViews in a holder stored as the view's tag, and
 * on recycled views only rebinds text from a Section_Model or a DikeRecordModel.
 */
package com.gallarel.app.dikeinspection.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrinix.dikeinspection.R;
import com.gallarel.app.dikeinspection.interfaces.Item;
import com.gallarel.app.dikeinspection.model.DikeRecordModel;
import com.gallarel.app.dikeinspection.model.Section_Model;

import java.util.ArrayList;

public class InspectionArchive_Adapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference rather than a copy, so changes to that list appear once
     * the adapter is told to refresh.
     */
    private ArrayList<Item> mData;
    private LayoutInflater mInflater;
    /**
     * View types
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    public InspectionArchive_Adapter(Context context, ArrayList<Item> data) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * The returned type must stay below getViewTypeCount, which is why the two type constants are
     * 0 and 1.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).isSection() ? TYPE_SECTION : TYPE_ITEM;
    }

    /**
     * Two types let the list recycle header views only into header rows and record views only into
     * record rows, so the holder cast in getView matches the tag's class.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Precondition: an item whose isSection is false must be a DikeRecordModel, and one whose
     * isSection is true must be a Section_Model, or the casts below throw ClassCastException.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View vi = convertView;
        switch (type) {
            case TYPE_ITEM:
                ViewItemHolder itemholder;
                if (vi == null) {
                    itemholder = new ViewItemHolder();

                    vi = mInflater.inflate(R.layout.inspectionarchive_row, null);
                    itemholder.tvDate = (TextView) vi.findViewById(R.id.archiverow_tvDate);
                    itemholder.tvDikeAuthority = (TextView) vi.findViewById(R.id.archiverow_tvDikeAuthority);
                    itemholder.tvDikeName = (TextView) vi.findViewById(R.id.archiverow_tvDikeName);
                    itemholder.tvGpsId = (TextView) vi.findViewById(R.id.archiverow_tvGpsId);

                    // Storing the holder as the tag lets a recycled view skip the findViewById
                    // lookups on later calls.
                    vi.setTag(itemholder);
                } else {
                    itemholder = (ViewItemHolder) convertView.getTag();
                }
                // Binding runs for new and recycled rows alike, so all four fields are overwritten
                // and no text from a previously shown record stays behind.
                DikeRecordModel record = (DikeRecordModel) mData.get(position);
                itemholder.tvDikeName.setText(record.getDikeName());
                itemholder.tvDikeAuthority.setText(record.getDikeAuthority());
                itemholder.tvGpsId.setText(record.getGpsid());
                itemholder.tvDate.setText(record.getDate());

                break;
            case TYPE_SECTION:
                ViewSectionHolder sectionholder;
                if (vi == null) {
                    sectionholder = new ViewSectionHolder();

                    vi = mInflater.inflate(R.layout.inspectionarchive_listheader, null);
                    // The header text goes into the view with id listheader_tvDate and is filled
                    // from the section's date string.
                    sectionholder.tvHeader = (TextView) vi.findViewById(R.id.listheader_tvDate);

                    vi.setTag(sectionholder);
                } else {
                    sectionholder = (ViewSectionHolder) convertView.getTag();
                }
                sectionholder.tvHeader.setText(((Section_Model) mData.get(position)).getStrDate());
                break;
        }

        return vi;
    }

    public static class ViewSectionHolder {
        public TextView tvHeader;
    }

    public static class ViewItemHolder {
        public TextView tvDate;
        public TextView tvDikeName;
        public TextView tvDikeAuthority;
        public TextView tvGpsId;
    }

}
