/*
 * Shows the stored gift cards in a RecyclerView, one row per card with its code, amount, creation
 * time and buttons for its state. The sold, redeemed and print buttons pass the bound card to the
 * DashboardFragment given to the constructor. The share button sends the code as plain text
 * through a system chooser. The adapter changes the caller's list in place: filter and setFilter
 * clear it and refill it. An empty printer IP greys out and disables the print button on every
 * row.
 */
package com.elvovia.giftcardprinter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovia.giftcardprinter.ui.dashboard.DashboardFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GiftcardsAdapter extends RecyclerView.Adapter<GiftcardsAdapter.MyViewHolder> {

    /**
     * A snapshot of the cards at construction time. filter always searches this snapshot, so cards
     * added later through setFilter are not found by it.
     */
    private final List<Giftcard> itemsCopy;
    private List<Giftcard> notesList;
    private DashboardFragment mDashboardFragment;
    private Context context;
    private String mPrinterIP;

    public GiftcardsAdapter(Context context, List<Giftcard> notesList, DashboardFragment dashboardFragment, String IP) {
        this.context = context;
        this.notesList = notesList;
        // A separate copy is needed because notesList is the caller's list, which filter clears.
        // Searching that same list would find nothing after the clear.
        this.itemsCopy = new ArrayList<>(notesList);
        this.mDashboardFragment = dashboardFragment;
        this.mPrinterIP = IP;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView note, amount, dot, timestamp, noteid;
        public ImageButton soldbutton, redeemedbutton, printedbutton, sharebutton;

        public MyViewHolder(View view) {
            super(view);
            note = view.findViewById(R.id.note);
            amount = view.findViewById(R.id.amount);
            dot = view.findViewById(R.id.dot);
            timestamp = view.findViewById(R.id.timestamp);
            noteid = view.findViewById(R.id.noteid);
            soldbutton = view.findViewById(R.id.soldbutton);
            redeemedbutton = view.findViewById(R.id.redeemedbutton);
            printedbutton = view.findViewById(R.id.printedbutton);
            sharebutton = view.findViewById(R.id.sharebutton);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches row views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.note_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Giftcard note = notesList.get(position);
        final String gctext = note.getGiftcard();
        final String gcamount = note.getAmount();
        // Appending "" turns the int into text. setText(int) would treat the number as a resource
        // id instead.
        holder.noteid.setText(note.getId() + "");
        holder.note.setText(note.getGiftcard());
        holder.amount.setText("$" + note.getAmount());
        holder.dot.setText(Html.fromHtml("&#8226;"));
        holder.timestamp.setText(formatDate(note.getTimestamp()));

        // Each branch sets both the tint and the icon because row views are recycled. Without the
        // else, a row would keep the state of the card it showed before.
        if (note.getSold().equals("yes")) {
            holder.soldbutton.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
            holder.soldbutton.setImageResource(R.drawable.ic_attach_money_black_24dp);
        } else {
            holder.soldbutton.clearColorFilter();
            holder.soldbutton.setImageResource(R.drawable.ic_money_off_black_24dp);
        }
        if (note.getPrinted().equals("yes")) {
            holder.printedbutton.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            holder.printedbutton.clearColorFilter();
        }
        // Runs after the printed branch, so the grey tint overrides the accent tint. mPrinterIP is
        // fixed for the adapter, so every row gets the same treatment.
        if (mPrinterIP.equals("")) {
            holder.printedbutton.setColorFilter(ContextCompat.getColor(context, R.color.fadegrey), android.graphics.PorterDuff.Mode.SRC_IN);
            holder.printedbutton.setEnabled(false);
        }
        if (note.getRedeemed().equals("yes")) {
            holder.redeemedbutton.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
            // OR sets the strike-through bit and AND NOT clears it, leaving the view's other paint
            // flags as they are.
            holder.note.setPaintFlags(holder.note.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.redeemedbutton.clearColorFilter();
            holder.note.setPaintFlags(holder.note.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // Each listener captures the card bound at this call. Rebinding a recycled row replaces
        // the listener, so clicks always act on the card currently shown.
        holder.soldbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the card's current flag to the fragment, so each click
                // toggles sold.
                if (note.getSold().equals("yes")) {
                    mDashboardFragment.updateSoldNote(note, "no");
                } else {
                    mDashboardFragment.updateSoldNote(note, "yes");
                }

            }
        });

        holder.redeemedbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (note.getRedeemed().equals("yes")) {
                    mDashboardFragment.updateRedeemedNote(note, "no");
                } else {
                    mDashboardFragment.updateRedeemedNote(note, "yes");
                }
            }
        });

        holder.printedbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("GCA", "printedbutton clicked");
                // The print is requested before the card is marked printed. Unlike sold and
                // redeemed, this button never sets the flag back to "no".
                mDashboardFragment.prepprintcard(note);
                mDashboardFragment.updatePrintedNote(note, "yes");
            }
        });

        holder.sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With amount "25" and code "ABC123" the text reads "Here is your gift card code
                // for $25 : ABC123".
                final String text = "Here is your gift card code for $" +
                        gcamount + " : " +
                        gctext;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, text);

                context.startActivity(Intent.createChooser(share, "Share via"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    /* * Formats a `yyyy-MM-dd HH:mm:ss` timestamp as `MMM d, yyyy HH:mm`, or returns an empty string if it can't be parsed */
    private String formatDate(String dateStr) {
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = fmt.parse(dateStr);
            return new SimpleDateFormat("MMM d, yyyy HH:mm").format(date);
        } catch (ParseException e) {
        }
        return "";
    }

    /**
     * Rebuilds the shown list from the snapshot, matching text as a case-insensitive substring of
     * the code or the amount. For example, "5" keeps a card with amount "25" and one with code
     * "a5x". Empty text restores every card in the snapshot.
     */
    public void filter(String text) {
        notesList.clear();
        if (text.isEmpty()) {
            notesList.addAll(itemsCopy);
        } else {
            text = text.toLowerCase();
            for (Giftcard item : itemsCopy) {
                if (item.getGiftcard().toLowerCase().contains(text) || item.getAmount().toLowerCase().contains(text)) {
                    notesList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setFilter(List<Giftcard> giftcardList) {
        // Refills the caller's list in place, so a row's position indexes the caller's list too.
        notesList.clear();
        notesList.addAll(giftcardList);
        // itemsCopy is not updated, so a later filter call still searches the snapshot taken at
        // construction.
        notifyDataSetChanged();
    }
}
