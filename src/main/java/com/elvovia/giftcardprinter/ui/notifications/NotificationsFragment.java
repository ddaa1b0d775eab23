/*
 * A settings screen for the printed card. It edits the store name, the QR code colour and a
 * background image, and keeps them in the activity's private preferences; the home screen reads
 * the store name from the same place. onCreateView restores the saved values into fields and draws
 * a preview QR code through prepqrcode. Its buttons change a setting, save it and redraw the
 * preview. A test print button sends the on-screen card view to MainActivity when a printer IP is
 * known, and two dialogs either take a typed store name or start a premium purchase.
 */
package com.elvovia.giftcardprinter.ui.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.sumimakito.awesomeqr.AwesomeQrRenderer;
import com.github.sumimakito.awesomeqr.RenderResult;
import com.github.sumimakito.awesomeqr.option.RenderOption;
import com.github.sumimakito.awesomeqr.option.background.StillBackground;
import com.github.sumimakito.awesomeqr.option.color.Color;
import com.google.android.material.snackbar.Snackbar;
import com.elvovia.giftcardprinter.MainActivity;
import com.elvovia.giftcardprinter.R;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

public class NotificationsFragment extends Fragment {

    private NotificationsViewModel notificationsViewModel;
    TextView storenametv;
    ImageView qrcodeiv;
    /**
     * Decoded background image for the preview QR code; when it is null, the preview has no
     * background.
     */
    Bitmap backgroundBitmap;

    /**
     * Colour of the dark modules as ARGB: opaque black unless a saved or newly picked colour
     * replaces it.
     */
    int qrcolor = 0xFF000000;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        notificationsViewModel =
                ViewModelProviders.of(this).get(NotificationsViewModel.class);
        final View root = inflater.inflate(R.layout.fragment_notifications, container, false);

        Log.e("NF", "qrcolor default value: "+qrcolor );

        storenametv = root.findViewById(R.id.storenametv);
        final EditText storenameet = root.findViewById(R.id.storenameet);

        final Button saveButton = root.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Updates the preview label, saves the text under storename with an asynchronous
                // apply, then clears the field. An empty field saves an empty name, which every
                // reader treats as unset.
                storenametv.setText(storenameet.getText().toString());

                SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("storename", storenameet.getText().toString());
                editor.apply();
                storenameet.setText("");
            }
        });

        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        String sname = sharedPref.getString("storename", null);
        // Only a non-empty name is restored, so the layout's own label text stays when no name is
        // saved.
        if (null!=sname && !sname.equals("")) {
            storenametv.setText(sname);
        }

        String bgimgpth = sharedPref.getString("bgimagefilepath", "");
        Log.e("NF", "got bgimagefilepath: "+bgimgpth);
        // If the file is missing or cannot be decoded, decodeFile returns null, which leaves the
        // preview without a background.
        if (!bgimgpth.equals("")) {
            backgroundBitmap = BitmapFactory.decodeFile(bgimgpth);
        }

        String mqrcolor = sharedPref.getString("qrcolor", "");
        int mqrcolorint = sharedPref.getInt("qrcolorint", 0);
        Log.e("NF", "got qrcolorstring: "+ mqrcolor +", "+mqrcolorint);
        // The colour picker writes both keys together. The string only marks that a colour was
        // chosen and the int holds the value, so the fallback int 0 is never applied on its own.
        if (!mqrcolor.equals("")) {
            qrcolor = mqrcolorint;
            Log.e("NF", "set qrcolor: "+qrcolor);
        }

        final Button qrcodelogobutton = root.findViewById(R.id.qrcodelogobutton);
        qrcodelogobutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the image picker with the first fragment in the manager as the caller;
                // the chosen file comes back through onActivityResult.
                ImagePicker.Companion.with(getFragmentManager().getFragments().get(0)).start();
            }
        });

        final Button qrcodecolorbutton = root.findViewById(R.id.qrcodecolorbutton);
        qrcodecolorbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On confirm, the picked colour is saved as a hex string and an ARGB int, copied
                // into qrcolor, and the preview is redrawn. Cancel only dismisses the dialog.
                ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle("ColorPicker Dialog")
                        .setPreferenceName("MyColorPickerDialog")
                        .setPositiveButton(getString(R.string.confirm),
                                (ColorEnvelopeListener) (envelope, fromUser) -> {
                                    Log.e("NF", "envelop: "+envelope.getHexCode()+", "+envelope.getArgb().toString()+", "+envelope.getColor());

                                    SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("qrcolor", envelope.getHexCode());
                                    editor.putInt("qrcolorint", envelope.getColor());
                                    editor.apply();

                                    qrcolor=envelope.getColor();
                                    prepqrcode();
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                (dialogInterface, i) -> dialogInterface.dismiss())
                        .attachAlphaSlideBar(true)
                        .attachBrightnessSlideBar(true);

                ColorPickerView colorPickerView = builder.getColorPickerView();
                colorPickerView.setPaletteDrawable(ContextCompat.getDrawable(getContext(), R.drawable.palette2));
                // Uses a custom palette drawable and places the selector at the top-left corner
                // when the dialog opens.
                colorPickerView.setCoordinate(0,0);
                builder.show();
            }
        });

        qrcodeiv = root.findViewById(R.id.qrcodeiv);
        prepqrcode();

        final CardView holdercard = root.findViewById(R.id.holdercard);

        final Button testprint = root.findViewById(R.id.testprint);
        // The enabled state reflects the IP at view creation; the click handler reads the IP again
        // at click time.
        String ip =  ((MainActivity) getActivity()).getPrinterIPAddress();
        if (ip.equals("")){
            testprint.setEnabled(false);
        } else {
            testprint.setEnabled(true);
        }
        testprint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ip =  ((MainActivity) getActivity()).getPrinterIPAddress();
                if (ip.equals("")){
                    Snackbar.make(root, "No available printers.", Snackbar.LENGTH_SHORT).show();
                } else {
                    ((MainActivity) getActivity()).createBitmapPrint(getContext(), holdercard);
                // After the print call, the button stays hidden until the view is created again.
                testprint.setVisibility(View.GONE);
                }
            }
        });
        return root;
    }

    /**
     * A dialog with a single-line text input. OK shows the name on the label and saves it under
     * the same key as the save button, without clearing any field; Cancel discards the text.
     */
    public void setstorename() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Store Name");

// Set up the input
        final EditText input = new EditText(getActivity());
// Specify the type of input expected
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sname = input.getText().toString();
                storenametv.setText(sname);

                SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("storename", sname);
                editor.apply();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * A confirmation dialog: OK starts MainActivity.startbillflow, and Cancel closes without doing
     * anything.
     */
    public void showpremium() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Buy Premium?");
        builder.setMessage("If you purchase qrcode design premium package you " +
                "will be able to change QR Code background to any logo you want " +
                "and set QR code color to any shade of Red and Black.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).startbillflow();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Any OK result counts as an image pick, whatever the requestCode. The file is decoded into
     * backgroundBitmap, the preview is redrawn, and the path is saved so onCreateView can reload
     * the image later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        Log.e("NF", "requestCode, resultCode, data: "+requestCode+", "+resultCode+", "+data);
        if (resultCode == Activity.RESULT_OK){
            String fpath = ImagePicker.Companion.getFilePath(data);
            backgroundBitmap = BitmapFactory.decodeFile(fpath);
            prepqrcode();
            SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("bgimagefilepath", fpath);
            editor.apply();
        }
    }

    /**
     * Renders the preview with size 800, border width 20 and pattern scale 0.35, with white light
     * modules and qrcolor dark modules. When backgroundBitmap is set, it is drawn behind the code
     * at 0.7 alpha. The content is fixed, so the preview changes only with colour and background.
     * Failures are logged and leave the image view unchanged.
     */
    private void prepqrcode() {
        StillBackground stillBackground = new StillBackground();
        if (backgroundBitmap!=null) {
            stillBackground.setBitmap(backgroundBitmap);
            stillBackground.setAlpha(0.7f);
        }

        Color color  = new Color();
        color.setLight(0xFFFFFFFF);
        color.setDark(qrcolor);
        color.setBackground(0xFFFFFFFF);
        RenderOption renderOption = new RenderOption();
        renderOption.setContent("67f4d3a7-91d1-4c52-8062-bf5ad96b6163");
        renderOption.setSize(800);
        renderOption.setBorderWidth(20);
        renderOption.setPatternScale(0.35f);
        renderOption.setClearBorder(true);
        renderOption.setColor(color);
        if (backgroundBitmap!=null) {
            renderOption.setBackground(stillBackground);
        }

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
    }
}
