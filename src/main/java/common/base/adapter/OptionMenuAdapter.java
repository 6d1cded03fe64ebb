/*
 * Binds MenuEntry items into the option-menu grid and runs the action for a tapped entry.
 * onBindViewHolder sets the icon and title, then attaches a click listener that calls
 * onEntryClicked with that position's entry. The sleep-timer path reaches the radio service only
 * through a hosting BaseRadioActivity. It reads and writes the stored duration through AppPrefs
 * and starts or stops the timer on the service.
 */
package common.base.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.seldedex.R;
import com.seldedex.activity.BaseRadioActivity;

import java.util.List;

import net.syrorio.universalradio.RadioService;
import net.syrorio.universalradio.model.DialogInfo;
import net.syrorio.universalradio.model.MenuEntry;
import net.syrorio.universalradio.preferences.AppPrefs;
import net.syrorio.universalradio.support.DialogHelper;
import net.syrorio.universalradio.utils.CustomTab.CustomTabLauncher;

/**
 * Adapter of the option-menu grid. A tap acts on the entry's key: "about" and "sleep_timer" open
 * dialogs, "whatsapp" opens a chat with the number in url, and any other key opens its url.
 */
public class OptionMenuAdapter extends RecyclerView.Adapter<OptionMenuAdapter.ViewHolder> {

    /**
     * Sleep timer choices in minutes.
     */
    private static final int[] TIMER_MINUTES = {15, 30, 45, 60, 90, 120};

    /**
     * Serves as the context for dialogs, strings and tabs, and is checked for BaseRadioActivity to
     * find the service.
     */
    private AppCompatActivity activity;
    private List<MenuEntry> items;

    public OptionMenuAdapter(AppCompatActivity activity, List<MenuEntry> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured final for the listener. Rebinding a holder replaces its listener, so a tap
        // always acts on the entry last bound to that holder.
        final MenuEntry entry = items.get(position);
        holder.icon.setImageResource(entry.getIconRes());
        holder.title.setText(entry.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEntryClicked(entry);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onEntryClicked(MenuEntry entry) {
        // A switch on a String calls equals on the key, so a null key throws NullPointerException
        // here.
        switch (entry.getKey()) {
            case "about":
                DialogInfo dialogInfo = new DialogInfo("dialog_type_about", activity.getString(R.string.app_name_full),
                        activity.getString(R.string.about_msg), R.drawable.ic_info_squared, true);
                DialogHelper.showDialog(activity, dialogInfo, null);
                break;
            case "sleep_timer":
                showSleepTimer();
                break;
            case "whatsapp":
                // The entry's url is appended as the phone parameter; for url "12345" the link
                // ends in phone=12345.
                CustomTabLauncher.openUrl(activity, "https://api.whatsapp.com/send?phone=" + entry.getUrl());
                break;
            default:
                CustomTabLauncher.openUrl(activity, entry.getUrl());
                break;
        }
    }

    /**
     * The bound service of a BaseRadioActivity, otherwise null.
     */
    private RadioService getRadioService() {
        if (activity instanceof BaseRadioActivity) {
            return ((BaseRadioActivity) activity).getRadioService();
        }
        return null;
    }

    /**
     * Offers to stop a running timer, otherwise lets the user pick a duration. The stored duration
     * is preselected. Does nothing without a bound service.
     */
    private void showSleepTimer() {
        final RadioService radioService = getRadioService();
        if (radioService == null) {
            return;
        }

        // A running timer is never replaced by a new choice: the user must stop it first, and
        // cancelling leaves it running.
        if (radioService.isTimerRunning()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogThemeOrange);
            builder.setTitle(R.string.sleep_timer);
            builder.setPositiveButton(R.string.sleep_timer_stop, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    radioService.stopTimer();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
            return;
        }

        String[] labels = new String[TIMER_MINUTES.length];
        // -1 means no row is preselected, and it stays so when the stored value matches none of
        // the choices.
        int checkedItem = -1;
        long storedSeconds = AppPrefs.getInstance().getTime(activity);
        for (int i = 0; i < TIMER_MINUTES.length; i++) {
            labels[i] = activity.getString(R.string.minutes_format, TIMER_MINUTES[i]);
            // The stored time is in seconds, so minutes are scaled by 60 as a long; a stored 1800
            // preselects the 30-minute row at index 1.
            if (TIMER_MINUTES[i] * 60L == storedSeconds) {
                checkedItem = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogThemeOrange);
        builder.setTitle(R.string.sleep_timer);
        builder.setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row's index, and labels and TIMER_MINUTES share that index.
                // Row 4 gives 90 * 60 = 5400 seconds, which is stored for the next preselection
                // and passed to the service.
                long seconds = TIMER_MINUTES[which] * 60L;
                AppPrefs.getInstance().setTime(activity, seconds);
                radioService.startTimer(seconds);
                // The dialog has no buttons, so dismissing it here lets one tap both choose and
                // confirm.
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Looks up the icon and title views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_icon);
            title = itemView.findViewById(R.id.menu_title);
        }
    }
}
