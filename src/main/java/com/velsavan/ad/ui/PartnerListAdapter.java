/*
 * Adapts the partner manager's partner list, read once in the constructor, to list rows. Each row
 * shows the partner name, its SDK version and a status, plus a check box icon taken from the debug
 * switch for that partner name. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.velsavan.ad.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.partner.PartnerInstance;

import java.util.List;

public class PartnerListAdapter extends BaseAdapter  {
    private LayoutInflater inflater;
    private List<PartnerInstance> partners;
    /**
     * Set when the field is initialized, so AdManager must already hold a partner manager when the
     * adapter is constructed.
     */
    private AdPartnerManager partnerManager = AdManager.getInstance().getPartnerManager();

    public PartnerListAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        partners = partnerManager.getAllPartners();
    }

    @Override
    public int getCount() {
        // A null partner list is shown as an empty list instead of failing.
        return partners!=null?partners.size():0;
    }

    @Override
    public PartnerInstance getItem(int position) {
        return partners!=null?partners.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_partner, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PartnerInstance item = getItem(position);
        if (item != null)
        {
            String sdkVersion = item.getSDKVersion();
            String name = item.getPartnerName() + " - " + sdkVersion;
            holder.nameView.setTextColor(holder.nameView.getTextColors().getDefaultColor());
            if (item != null) { // registered
                // Banned is checked before ready. A banned partner is shown in red with the device
                // name appended, such as "name - version - banned (device)", even if it is also
                // ready to use.
                if (item.getIsBanned()) {
                    name += String.format(" - banned (%s)", Build.DEVICE);
                    holder.nameView.setTextColor(Color.RED);
                } else if (item.getIsReadyToUse()) {
                    name += " - ready to use";
                    holder.nameView.setTextColor(Color.GREEN);
                } else {
                    name += " - not initialized";
                }
            } else { // unregistered
                name += " - unregistered";
            }
            holder.nameView.setText(name);

            // A false switch state means blocked, and a blocked partner shows the checked box.
            // BlockPartnerActivity flips this same state on tap.
            boolean isBlocked = !partnerManager.getPartnerDebugSwitch().readSwitchState(item.getPartnerName());
            if(isBlocked) {
                holder.enabledImageView.setImageResource(R.drawable.ic_partner_check_box_on);
            } else {
                holder.enabledImageView.setImageResource(R.drawable.ic_partner_check_box_normal);
            }
        }else {
            // Sets both views explicitly so a recycled row does not keep the text or icon of the
            // partner it showed before.
            holder.nameView.setText("");
            holder.enabledImageView.setImageResource(R.drawable.ic_partner_check_box_normal);
        }

        return convertView;
    }


    /**
     * Caches the two child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        private TextView nameView;
        private ImageView enabledImageView;

        public ViewHolder(View v) {
            nameView = v.findViewById(R.id.name);
            enabledImageView = v.findViewById(R.id.enabled_image_view);
        }
    }
}
