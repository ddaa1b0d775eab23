/*
 * Creates batches of gift cards, each with a random UUID as its code, and can print them.
 * onCreateView wires a button that checks count and amount and then calls generateGiftCards. That
 * method stores each card through DatabaseHelper and builds matching in-memory Giftcard objects.
 * When the print box is ticked, it draws each card onto the shared holdercard view and collects
 * snapshots for the hosting MainActivity to print. The print box is enabled when the activity
 * reports a printer IP, when searchWiFiPrinter finds a network printer, or through
 * enableprintcheckbox.
 */
package com.elvovia.giftcardprinter.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.brother.ptouch.sdk.NetPrinter;
import com.brother.ptouch.sdk.Printer;
import com.github.sumimakito.awesomeqr.AwesomeQrRenderer;
import com.github.sumimakito.awesomeqr.RenderResult;
import com.github.sumimakito.awesomeqr.option.RenderOption;
import com.github.sumimakito.awesomeqr.option.color.Color;
import com.google.android.material.snackbar.Snackbar;
import com.elvovia.giftcardprinter.DatabaseHelper;
import com.elvovia.giftcardprinter.Giftcard;
import com.elvovia.giftcardprinter.MainActivity;
import com.elvovia.giftcardprinter.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class HomeFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private DatabaseHelper db;
    /**
     * The one on-screen card layout is reused as the template for every rendered card, and its
     * child views are overwritten for each card.
     */
    CardView holdercard;
    /**
     * Root view kept so generateGiftCards has a view to anchor its success Snackbar.
     */
    private View holderview;
    /**
     * Its ticked state decides both the printed flag saved with each card and whether bitmaps are
     * produced and sent for printing.
     */
    CheckBox printcheckbox;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        holderview = root;

        db = new DatabaseHelper(getActivity());

        final EditText giftcardamountet = root.findViewById(R.id.giftcardamountet);
        final EditText giftcardcountet = root.findViewById(R.id.giftcardcountet);
        printcheckbox = root.findViewById(R.id.printcheckbox);

        // A non-empty IP means a printer is known, so the print box is enabled; an empty one
        // leaves the box in its layout state.
        String ip =  ((MainActivity) getActivity()).getPrinterIPAddress();
        Log.e("HF", "getPrinterIPAddress: "+ip );
        if (!ip.equals("")){
            printcheckbox.setEnabled(true);
        }

        final Button generatebutton = root.findViewById(R.id.generatebutton);
        generatebutton.setOnClickListener(new View.OnClickListener() {
            // Count must be 1 to 100 and amount 1 to 10000, both inclusive and compared as
            // doubles. The count check runs first, so when both are invalid only the count message
            // shows.
            public void onClick(View v) {

                // validate amount, count
                if (giftcardcountet.getText().toString().equals("") || Double.valueOf(giftcardcountet.getText().toString())<1 || Double.valueOf(giftcardcountet.getText().toString())>100){
                    // invalid count
                    Snackbar.make(root, "Count can be between 1 and 100", Snackbar.LENGTH_SHORT).show();
                } else if (giftcardamountet.getText().toString().equals("") || Double.valueOf(giftcardamountet.getText().toString())<1 || Double.valueOf(giftcardamountet.getText().toString())>10000){
                    // invalid amount
                    Snackbar.make(root, "Amount can be between 1 and 10000", Snackbar.LENGTH_SHORT).show();
                } else {
                    Log.e("HF", "calling generateGiftCards amount, count: "+giftcardamountet.getText().toString()+", "+giftcardcountet.getText().toString());
                    generateGiftCards(giftcardamountet.getText().toString(), giftcardcountet.getText().toString());
                }
            }
        });

        holdercard = root.findViewById(R.id.holdercard);
        return root;
    }

    /**
     * Saves count cards that share one amount string and printed flag. With the box ticked and
     * count "3", it inserts three rows, renders three bitmaps in list order and sends them to
     * MainActivity.printMultipleImages in a single call. The success Snackbar shows in both cases.
     */
    private void generateGiftCards(String amount, String count) {
        ArrayList<Giftcard> gcs = new ArrayList<>();
        ArrayList<Bitmap> gcbitmaps = new ArrayList<>();
        int icount = Integer.valueOf(count);
        String printed = "no";
        if(printcheckbox.isChecked()){
            printed = "yes";
        }
        for (int i=0;i<icount;i++){
            String sid = UUID.randomUUID().toString();
            createNote(sid, amount, printed);
            Giftcard gc = new Giftcard();
            gc.setGiftcard(sid);
            gc.setAmount(amount);
            // The timestamp comes from the device clock here and is not read back from the stored
            // row.
            gc.setTimestamp(formatDatetemp());
            gcs.add(gc);
        }
        if(printcheckbox.isChecked()){
            // Each card overwrites holdercard, so its bitmap must be captured before the next card
            // is drawn; prepprintcardforbitmap does both steps in one call.
            for (int i=0;i<icount;i++){
                Bitmap gcbmp =  prepprintcardforbitmap(gcs.get(i));
                gcbitmaps.add(gcbmp);
            }
            Log.e("HF", "got gcbitmaps, sending to multipleprinter: "+gcbitmaps.size());
            ((MainActivity) getActivity()).printMultipleImages(gcbitmaps);
        } else {
            Log.e("HF", "generating, not printing");
        }
        Snackbar.make(holderview, "Gift cards generated. Check List section.", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Inserts a row with the given code, amount and printed flag, then reads it back by the row id
     * that the insert returned.
     */
    private Giftcard createNote(String gid, String amount, String printed) {
        // inserting note in db and getting
        // newly inserted note id
        long id = db.insertNote(gid, amount, printed);

        // get the newly inserted note from db
        return db.getNote(id);
    }

    /**
     * Changes the flag on the object first, then writes the whole object through db.updateNote.
     */
    public void updatePrinted(Giftcard gc, String printed) {
        gc.setPrinted(printed);
        db.updateNote(gc);
    }

    /**
     * Keeps the printer lookup off the main thread. For each network printer of the requested
     * model, it logs the model and IP and posts a task that enables the print box, because views
     * may only be changed on the UI thread.
     */
    public void searchWiFiPrinter(){
        final Activity activity = getActivity();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                Printer printer = new Printer();
                for (NetPrinter netPrinter : printer.getNetPrinters("QL-820NWB")) {
                    Log.e("HF", String.format("Model: %s, IP Address: %s", netPrinter.modelName, netPrinter.ipAddress));
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            printcheckbox.setEnabled(true);
                        }
                    });
                }
                Log.e("HF", "searchWiFiPrinter finished");
            }
        });
        thread.start();
    }

    /**
     * Fills holdercard with the card's details and a freshly rendered QR code, then passes the
     * view to MainActivity.createBitmapPrint. The second setDark call replaces the first, so the
     * dark modules are black on white and auto colouring is off.
     */
    public void prepprintcard(Giftcard gc) {
        TextView storenametv = holdercard.findViewById(R.id.storenametv);
        TextView gcamounttv = holdercard.findViewById(R.id.gcamounttv);
        TextView purchasedatetv = holdercard.findViewById(R.id.purchasedatetv);
        ImageView qrcodeiv = holdercard.findViewById(R.id.qrcodeiv);
        TextView gcnumbertv = holdercard.findViewById(R.id.gcnumbertv);

        // The store name is applied only when it is saved and non-empty; otherwise the label keeps
        // its current text.
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        String sname = sharedPref.getString("storename", null);
        if (null!=sname && !sname.equals("")) {
            storenametv.setText(sname);
        }

        gcamounttv.setText("$" + gc.getAmount());
        purchasedatetv.setText(formatDate(gc.getTimestamp()));

        Color color = new Color();
        color.setLight(0xFFFFFFFF);
        color.setDark(0xFFFF8C8C);
        color.setDark(0xFF000000);
        color.setBackground(0xFFFFFFFF);
        color.setAuto(false);

        RenderOption renderOption = new RenderOption();
        renderOption.setContent(gc.getGiftcard());
        renderOption.setSize(800);
        renderOption.setBorderWidth(20);
        renderOption.setPatternScale(0.35f);
        renderOption.setClearBorder(true);
        renderOption.setColor(color);

        try {
            // A null bitmap is logged only when the result is not a GIF. In that case, and on any
            // exception, the image view keeps the QR code it showed before, which may belong to an
            // earlier card.
            RenderResult render = AwesomeQrRenderer.render(renderOption);
            if (render.getBitmap() != null) {
                qrcodeiv.setImageBitmap(render.getBitmap());
            } else if (render.getType() != RenderResult.OutputType.GIF) {
                Log.e("NF", "err generating qrcode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        gcnumbertv.setText(gc.getGiftcard());
        ((MainActivity) getActivity()).createBitmapPrint(getContext(), holdercard);
    }


    /**
     * Fills the view the same way as prepprintcard, but takes the QR options for this card from
     * MainActivity.getRenderoption and returns a snapshot of holdercard instead of printing it.
     */
    public Bitmap prepprintcardforbitmap(Giftcard gc) {
        TextView storenametv = holdercard.findViewById(R.id.storenametv);
        TextView gcamounttv = holdercard.findViewById(R.id.gcamounttv);
        TextView purchasedatetv = holdercard.findViewById(R.id.purchasedatetv);
        ImageView qrcodeiv = holdercard.findViewById(R.id.qrcodeiv);
        TextView gcnumbertv = holdercard.findViewById(R.id.gcnumbertv);

        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        String sname = sharedPref.getString("storename", null);
        if (null!=sname && !sname.equals("")) {
            storenametv.setText(sname);
        }
        gcamounttv.setText("$" + gc.getAmount());
        purchasedatetv.setText(formatDate(gc.getTimestamp()));

        RenderOption renderOption = ((MainActivity) getActivity()).getRenderoption(gc);

        try {
            RenderResult render = AwesomeQrRenderer.render(renderOption);
            if (render.getBitmap() != null) {
                qrcodeiv.setImageBitmap(render.getBitmap());
            } else if (render.getType() != RenderResult.OutputType.GIF) {
                Log.e("NF", "err generating qrcode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        gcnumbertv.setText(gc.getGiftcard());
       return ((MainActivity) getActivity()).createBitmapFromView(getContext(), holdercard);
    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string and rewrites it as MMM d, yyyy HH:mm. The month becomes
     * a short name in the default locale, the day loses any leading zero, and the time keeps
     * two-digit hours and minutes. Input that does not parse yields an empty string instead of an
     * exception.
     */
    public String formatDate(String origdt){
        Log.e("HF", "formatDate: "+origdt );
        String dt="";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(origdt);
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy HH:mm");
            dt = formatter.format(date);
        } catch (ParseException e) {
        }
        return dt;
    }

    /**
     * Gives the current device time in the same pattern that formatDate parses, so stored
     * timestamps can be displayed.
     */
    public  String formatDatetemp(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    Handler mHandler = new Handler();
    /**
     * Posts to the UI thread and enables the box only while a view with that id is present in the
     * activity's current hierarchy.
     */
    public void enableprintcheckbox() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                View v  = getActivity().findViewById(R.id.printcheckbox);
                if (v!=null){
                    printcheckbox.setEnabled(true);
                }
            }
        });
    }
}
