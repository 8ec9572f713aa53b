package fr.elnobex.ladepeche.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.elnobex.ladepeche.R;

/**
 * First row of the city list when no weather is known: a label and the icon that opens the city
 * search (the city tutorial points at it).
 */
public class ViewHolderCityChange extends RecyclerView.ViewHolder {

    public View cityChangeIcon;
    public TextView cityName;

    public ViewHolderCityChange(View itemView) {
        super(itemView);
        cityChangeIcon = itemView.findViewById(R.id.city_change_icon);
        cityName = itemView.findViewById(R.id.city_change_name);
    }
}
