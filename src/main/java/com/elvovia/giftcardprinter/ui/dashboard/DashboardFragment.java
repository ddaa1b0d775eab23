package com.elvovia.giftcardprinter.ui.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sumimakito.awesomeqr.AwesomeQrRenderer;
import com.github.sumimakito.awesomeqr.RenderResult;
import com.github.sumimakito.awesomeqr.option.RenderOption;
import com.github.sumimakito.awesomeqr.option.color.Color;
import com.elvovia.giftcardprinter.DatabaseHelper;
import com.elvovia.giftcardprinter.Giftcard;
import com.elvovia.giftcardprinter.GiftcardsAdapter;
import com.elvovia.giftcardprinter.MainActivity;
import com.elvovia.giftcardprinter.MyDividerItemDecoration;
import com.elvovia.giftcardprinter.R;
import com.elvovia.giftcardprinter.RecyclerTouchListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DashboardFragment extends Fragment {

    private DashboardViewModel dashboardViewModel;

    private DatabaseHelper db;
    private List<Giftcard> notesList = new ArrayList<>();
    private GiftcardsAdapter mAdapter;
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    private TextView noNotesView;
    private EditText searchet;
    CardView holdercard;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        dashboardViewModel =
                ViewModelProviders.of(this).get(DashboardViewModel.class);
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        recyclerView = root.findViewById(R.id.recycler_view);
        noNotesView = root.findViewById(R.id.text_dashboard);
        searchet = root.findViewById(R.id.searchet);

        db = new DatabaseHelper(getActivity());

        // The adapter is built on this same list, so later add, set and remove calls on notesList
        // must be followed by a notify call. A recreated view starts from the stored cards again.
        notesList.clear();
        notesList.addAll(db.getAllNotes());
        // The printer address is read once, when the view is created.
        String printerip = ((MainActivity)getActivity()).getPrinterIPAddress();

        mAdapter = new GiftcardsAdapter(getActivity(), notesList, this, printerip);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 16));
        recyclerView.setAdapter(mAdapter);
        toggleEmptyNotes();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(),
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
            }

            @Override
            public void onLongClick(View view, final int position) {
                // The card is looked up by the id shown in the row, not by position, so it matches
                // what the row displays even while a search filter is active.
                TextView idTextView = view.findViewById(R.id.noteid);
                Log.e("DF", "long clicked id: " + idTextView.getText());
                TextView amountTv = view.findViewById(R.id.amount);
                Log.e("DF", "clicked amount: " + amountTv.getText().toString() + ", "
                        + amountTv.getText().toString().substring(1));

                // long clicking opens the actions dialog for this card
                Giftcard clickedgc = db.getNote( Long.valueOf( String.valueOf(idTextView.getText() )));

                // substring(1) drops the first character of the displayed amount, so "$25" becomes
                // "25". The amount text must be non-empty, and everything after its first
                // character must parse as a number later.
                showActionsDialog(position, clickedgc, amountTv.getText().toString().substring(1));
            }
        }));

        holdercard = root.findViewById(R.id.holdercard);

        searchet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change reloads all cards from the database and keeps those whose number
                // contains the text, ignoring case. Empty text matches every card.
                String text = s.toString().toLowerCase();
                ArrayList<Giftcard> gclist = new ArrayList<>();
                List<Giftcard> items= db.getAllNotes();

                for(Giftcard item: items){
                    if(item.getGiftcard().toLowerCase().contains(text)){

                        gclist.add(item);

                    }

                }

                // The adapter refills notesList with the filtered cards, so the long-press
                // actions find the shown card at its row's position.
                mAdapter.setFilter(gclist);
            }
        });


        String giftcardnumber = ((MainActivity)getActivity()).getScannedcode();
        if (giftcardnumber != null && !giftcardnumber.equals("")) {
            Log.e("DF", "there is qrcode scanned: " + giftcardnumber);
            // The scanned code is lowercased like the filter text, and setting it runs
            // afterTextChanged, so the list narrows to that card.
            searchet.setText(giftcardnumber.toLowerCase());
            ((MainActivity)getActivity()).setScannedcode(); // msg processed, clear it
        }

        return root;
    }

    /**
     * Fills the hidden holder card with this card's store name, amount, date, QR code and number,
     * then passes the view to MainActivity to print.
     */
    public void prepprintcard(Giftcard item) {

        TextView storenametv = holdercard.findViewById(R.id.storenametv);
        TextView gcamounttv = holdercard.findViewById(R.id.gcamounttv);
        TextView purchasedatetv = holdercard.findViewById(R.id.purchasedatetv);
        ImageView qrcodeiv = holdercard.findViewById(R.id.qrcodeiv);
        TextView gcnumbertv = holdercard.findViewById(R.id.gcnumbertv);

        SharedPreferences sp = this.getActivity().getPreferences(Context.MODE_PRIVATE);
        String sp_stn = sp.getString("storename", null);
        // Without a saved non-empty store name, the layout's own text stays.
        if (sp_stn != null && !sp_stn.equals("")) {
            storenametv.setText(sp_stn);
        }

        gcamounttv.setText("$" + item.getAmount());
        purchasedatetv.setText(formatDate(item.getTimestamp()));

        //code for the qr
        Color color = new Color();
        color.setLight(0xFFFFFFFF); // optional
        color.setDark(0xFFFF8C8C); // optional
        // This later call replaces the previous dark colour, so dark modules render black.
        color.setDark(0xFF000000);
        color.setBackground(0xFFFFFFFF); // optional
        color.setAuto(false); // optional
        RenderOption renderOption = new RenderOption();
        renderOption.setContent(item.getGiftcard());
        // The QR bitmap is 800 px with a 20 px border.
        renderOption.setSize(800);
        renderOption.setBorderWidth(20);
        renderOption.setPatternScale(0.35f);
        renderOption.setClearBorder(true);
        renderOption.setColor(color);

        try {
            RenderResult renderResult = AwesomeQrRenderer.render(renderOption);

            // A GIF result has no bitmap and is not logged. On any failure the image view keeps
            // its previous image, and printing still goes ahead.
            if (renderResult.getBitmap() != null) {
                // if the result is a static picture
                qrcodeiv.setImageBitmap(renderResult.getBitmap());
            } else if (renderResult.getType() != RenderResult.OutputType.GIF) {
                Log.e("NF", "err generating qrcode");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        gcnumbertv.setText(item.getGiftcard());

        ((MainActivity)getActivity()).createBitmapPrint(getContext(), holdercard);

    }

    /**
     * Inserts a new card with the third field set to "no", then puts it first in the list. If the
     * read-back returns null, the list is left unchanged.
     */
    public void createNote(String giftcard, String amount) {
        // inserting note in db and getting
        // newly inserted note id
        long id = db.insertNote(giftcard, amount, "no");

        // get the newly inserted note from db
        Giftcard n = db.getNote(id);

        if (n != null) {
            // adding new note to array list at 0 position
            notesList.add(0, n);

            // refreshing the list
            mAdapter.notifyDataSetChanged();

            toggleEmptyNotes();
        }
    }

    /**
     * The position-based updates index into notesList and refresh only that row. position must be
     * within the list.
     */
    public void updateNote(String giftcard, int position) {
        Giftcard n = notesList.get(position);
        // updating gift card number
        n.setGiftcard(giftcard);

        // updating note in db
        db.updateNote(n);

        // refreshing the list
        notesList.set(position, n);
        mAdapter.notifyItemChanged(position);

        toggleEmptyNotes();
    }

    public void updateSold(int position, String sold) {
        Giftcard n = notesList.get(position);
        // updating sold state
        n.setSold(sold);

        // updating note in db
        db.updateNote(n);

        // refreshing the list
        notesList.set(position, n);
        mAdapter.notifyItemChanged(position);

        toggleEmptyNotes();
    }

    /**
     * The object-based variants do not know a row position, so they redraw the whole list.
     */
    public void updateSoldNote(Giftcard n, String sold) {
        // updating sold state
        n.setSold(sold);

        // updating note in db
        db.updateNote(n);

        // refreshing the list
        mAdapter.notifyDataSetChanged();

        toggleEmptyNotes();
    }

    /**
     * A new amount always resets the redeemed state to "no".
     */
    public void updateAmountNote(Giftcard n, String amount) {
        Log.e("DF", "updateAmountNote: " + n.getRedeemed());
        Log.e("DF", "updateAmountNote: " + amount);

        // updating amount and resetting redeemed state
        n.setAmount(amount);
        n.setRedeemed("no");

        // updating note in db
        db.updateNote(n);

        // refreshing the list
        mAdapter.notifyDataSetChanged();

        toggleEmptyNotes();
    }

    public void updatePrinted(int position, String printed) {
        Giftcard n = notesList.get(position);
        // updating printed state
        n.setPrinted(printed);

        // updating note in db
        db.updateNote(n);

        // refreshing the list
        notesList.set(position, n);
        mAdapter.notifyItemChanged(position);

        toggleEmptyNotes();
    }

    public void updatePrintedNote(Giftcard n, String printed) {
        // updating printed state
        n.setPrinted(printed);

        // updating note in db
        db.updateNote(n);

        // refreshing the list
        mAdapter.notifyDataSetChanged();

        toggleEmptyNotes();
    }

    public void updateRedeemed(int position, String redeemed) {
        Giftcard n = notesList.get(position);
        // updating redeemed state
        n.setRedeemed(redeemed);

        // updating note in db
        db.updateNote(n);

        // refreshing the list
        notesList.set(position, n);
        mAdapter.notifyItemChanged(position);

        toggleEmptyNotes();
    }

    public void updateRedeemedNote(Giftcard n, String redeemed) {
        // updating redeemed state
        n.setRedeemed(redeemed);

        // updating note in db
        db.updateNote(n);

        // refreshing the list
        mAdapter.notifyDataSetChanged();

        toggleEmptyNotes();
    }

    /**
     * Deleting note from SQLite and removing the
     * item from the list by its position
     */
    private void deleteNote(int position) {
        // The database row is removed before the list entry. Both steps use the same notesList
        // position.
        Log.e("DF", "deleting note: " + position);

        // deleting the note from db
        db.deleteNote(notesList.get(position));

        // removing the note from the list
        notesList.remove(position);
        mAdapter.notifyItemRemoved(position);

        toggleEmptyNotes();
    }

    /**
     * Opens dialog with Partial Redeem - Delete options
     * Partial Redeem - 0
     * Delete - 1
     */
    private void showActionsDialog(final int position, final Giftcard clickedgc, final String amount) {
        // The array order maps to which in onClick: 0 is partial redeem, and any other index
        // deletes. Reordering the array needs a matching change in onClick.
        CharSequence options[] = new CharSequence[]{"Partial Redeem", "Delete"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Choose option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showNoteDialog(true, clickedgc, position, amount);
                } else {
                    deleteNote(position);
                }
            }
        });
        builder.show();

    }

    /**
     * Shows alert dialog with an EditText to enter the amount
     * to deduct from a gift card.
     * when shouldUpdate=true, the positive button text is "Redeem"
     */
    private void showNoteDialog(final boolean shouldUpdate, final Giftcard note,
                                final int position, final String amount) {
        // note is dereferenced here, so a null note throws before the later null check is reached.
        Log.e("DF", "updating note: " + note.getGiftcard() + ", " + note.getAmount());

        EditText inputField = new EditText(getActivity());
        inputField.setHint("Enter Amount to Redeem");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Partial Redeem");
        builder.setMessage("Enter amount to deduct from this gift card");
        builder.setView(inputField);

        builder.setCancelable(false)
                .setPositiveButton(shouldUpdate ? "Redeem" : "save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // handled below so the dialog stays open on empty input
                    }
                })
                .setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The positive button exists only after show(), so the listener is attached here.
        // Replacing it keeps the dialog open when the input is empty.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show toast message when no text is entered
                if (TextUtils.isEmpty(inputField.getText().toString())) {
                    Toast.makeText(getContext(), "Amount can not be empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                // check if user updating note
                if (shouldUpdate && note != null) {
                    // deduct the entered amount from the card
                    Log.e("DF", "partial redeeming: " + inputField.getText().toString()
                            + ", " + note.getGiftcard() + ", " + note.getAmount() + ", " + note.getRedeemed());
                    // The new balance is the displayed amount minus the entered amount, so "25"
                    // minus "10.5" saves "14.5". Input that Float cannot parse keeps the dialog
                    // open, and a larger entry gives a negative balance.
                    Float cardamount = Float.valueOf(amount);
                    Float redeemamount;
                    try {
                        redeemamount = Float.valueOf(inputField.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), "Amount must be a number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Float newamount = cardamount - redeemamount;
                    Log.e("DF", "redeemed down to: " + newamount);
                    // The list entry at position is updated for display, while note is the object
                    // passed on to be saved.
                    notesList.get(position).setAmount(String.valueOf(newamount));
                    updateAmountNote(note, String.valueOf(newamount));

                    alertDialog.dismiss();
                }
            }
        });

    }

    /**
     * Toggling list or empty notes view
     */
    private void toggleEmptyNotes() {
        // you can check notesList.size() > 0

        if (db.getNotesCount() > 0) {
            noNotesView.setVisibility(View.GONE);
            searchet.setVisibility(View.VISIBLE);
        } else {
            noNotesView.setVisibility(View.VISIBLE);
            searchet.setVisibility(View.GONE);
        }
    }

    public String formatDate(String rawdate) {

        Date date = null;
        try {
            // Input must look like "yyyy-MM-dd HH:mm:ss". Text that fails to parse returns "".
            date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(rawdate);

            // Output looks like "Mar 5, yyyy HH:mm", with the month abbreviated and the day not
            // padded.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy HH:mm");
            return sdf.format(date);

        } catch (ParseException e) {
            return "";
        }

    }
}
