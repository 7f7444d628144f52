/*
 * Shows Box items as a list of names, one row per item, with folders drawn with a folder icon and
 * enabled text and all other item types with a file icon and disabled text.
 */
package com.app.pilvimappi;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.box.androidsdk.content.models.BoxItem;

import java.util.List;

public class FolderAdapter extends ArrayAdapter<BoxItem> {

    private Context context;

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater.
     */
    FolderAdapter(Context context, int resource, List<BoxItem> folderItems) {
        super(context, resource, folderItems);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {

        // A new row is inflated only when no recycled row is passed in; a recycled row is updated
        // in place.
        if (view == null)
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_folder, parent, false);

        TextView textView = view.findViewById(R.id.item_folder_name);

        // The type is compared ignoring case. Both the enabled state and the icon are set on each
        // branch, since a recycled row may have shown an item of the other kind.
        if(getItem(position).getType().equalsIgnoreCase("folder")) {
            textView.setEnabled(true);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_primary_24dp, 0, 0, 0);
        }
        else {
            textView.setEnabled(false);
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insert_drive_file_gray_24dp, 0, 0, 0);
        }

        textView.setText(getItem(position).getName());

        return view;
    }
}
