package fr.elnobex.ladepeche.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.elnobex.ladepeche.R;

/**
 * First row of the city list when the weather is known: the town, today's forecast and the button
 * that opens the city search (the city tutorial points at it).
 */
public class ViewHolderWeather extends RecyclerView.ViewHolder {

    public View cityButton;
    public TextView cityName;
    public TextView today;

    public ViewHolderWeather(View itemView) {
        super(itemView);
        cityButton = itemView.findViewById(R.id.weather_city_button);
        cityName = itemView.findViewById(R.id.weather_city);
        today = itemView.findViewById(R.id.weather_today);
    }
}
