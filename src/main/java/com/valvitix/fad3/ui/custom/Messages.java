/*
 * Builds and shows the app's modal dialogs. Each method makes its own AlertDialog with
 * setCancelable(false), so back presses and outside touches never close it. Most methods inflate a
 * custom layout, set fonts from Fonts and fill in the texts. The button handlers then dismiss the
 * dialog and either call back into the caller or move on by starting another activity and
 * finishing the host. No state is kept between calls. Most methods show the dialog themselves, but
 * the listener overload of showFADDialog and showVisionDialog return it unshown, so the caller
 * must call show().
 */
package com.valvitix.fad3.ui.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valvitix.fad3.R;
import com.valvitix.fad3.mappings.Document;
import com.valvitix.fad3.mappings.Signer;
import com.valvitix.fad3.services.TimerSignTask;
import com.valvitix.fad3.ui.activities.HistoryActivity;
import com.valvitix.fad3.ui.activities.InstructionsActivity;
import com.valvitix.fad3.ui.activities.ResendDataActivity;
import com.valvitix.fad3.ui.activities.SendDataActivity;
import com.valvitix.fad3.ui.activities.ValidateCurpActivity;
import com.valvitix.fad3.ui.activities.listeners.OnDialogClickListener;
import com.valvitix.fad3.ui.login.LoginActivity;
import com.valvitix.fad3.utils.Fonts;

/**
 * Holds only static helpers and two callback interfaces, with no fields, so every dialog depends
 * only on the arguments of the call that built it.
 */
public class Messages {

    // Mensaje estilo dialogAd con parametrizacion de acciones
    public static void messageADCamera(String mensaje, final Activity activity, final OnDialogClickListener onAcceptClickListener,
                                       final OnDialogClickListener onCancelClickListener) {
        // Making the dialog non-cancelable means only the accept and cancel handlers wired below
        // can close it.
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        dialogo1.setCancelable(false);

        final LayoutInflater inflater = activity.getLayoutInflater();
        // The view is inflated with a null parent, so the root's layout params from the XML are
        // not applied and the dialog window sizes the content itself.
        final View alertView = inflater.inflate(R.layout.alert_messagead, null);
        dialogo1.setView(alertView);
        // The dialog is created before the listeners are attached so each anonymous handler can
        // capture alertDialog and dismiss it.
        final AlertDialog alertDialog = dialogo1.create();


        TextView title = alertView.findViewById(R.id.messageadTitle);
        title.setTypeface(Fonts.RcondensedRegular(activity));

        TextView textMessage = alertView.findViewById(R.id.messageadMessage);
        textMessage.setText(mensaje);
        textMessage.setTypeface(Fonts.RcondensedRegular(activity));

        final Button accept = alertView.findViewById(R.id.bAccept);
        accept.setTypeface(Fonts.RcondensedRegular(activity));
        final Button cancel = alertView.findViewById(R.id.bCancel);
        cancel.setTypeface(Fonts.RcondensedRegular(activity));


        accept.setText(activity.getString(R.string.accept));
        // The accept label becomes "Guardar" only when mensaje equals the error_network_save
        // string exactly; any other text keeps the accept string. mensaje must be non-null or
        // equals throws before the dialog appears.
        if (mensaje.equals(activity.getResources().getString(R.string.error_network_save))) {
            accept.setText("Guardar");
        } else {
            accept.setText(activity.getString(R.string.accept));
        }
        cancel.setText(activity.getString(R.string.cancel));


        // Without an accept listener, accept dismisses the dialog and finishes the host activity,
        // so passing null turns the dialog into a closing prompt.
        if (onAcceptClickListener != null) {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // The callback gets the accept Button captured at build time. The dialog is
                    // already dismissed when the callback runs.
                    onAcceptClickListener.onDialogClick(accept);
                }
            });
        } else {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    activity.finish();

                }
            });
        }

        // Without a cancel listener, cancel only dismisses and the host activity stays open,
        // unlike the accept fallback.
        if (onCancelClickListener != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    onCancelClickListener.onDialogClick(cancel);
                }
            });
        } else {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        // Shown last, after every label and listener is in place, so the user never sees a button
        // without its handler.
        alertDialog.show();
    }

    // Mensaje estilo dialogAd con parametrizacion de acciones
    public static AlertDialog messageADCamera(String mensaje, final Activity activity, final OnDialogClickListener onAcceptClickListener,
                                       final OnDialogClickListener onCancelClickListener, TimerSignTask signTask) {
        // Works like the four-argument overload but without the "Guardar" label check. It also
        // returns the shown dialog so the caller keeps a handle for dismissing it.
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        dialogo1.setCancelable(false);

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.alert_messagead, null);
        dialogo1.setView(alertView);
        final AlertDialog alertDialog = dialogo1.create();


        TextView title = alertView.findViewById(R.id.messageadTitle);
        title.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        TextView textMessage = alertView.findViewById(R.id.messageadMessage);
        textMessage.setText(mensaje);
        textMessage.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        final Button accept = alertView.findViewById(R.id.bAccept);
        accept.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));
        final Button cancel = alertView.findViewById(R.id.bCancel);
        cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        accept.setText(activity.getString(R.string.accept));
        cancel.setText(activity.getString(R.string.cancel));


        if (onAcceptClickListener != null) {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer is stopped only on this path, accept with a listener. The fallback
                    // accept and both cancel handlers leave it running. signTask must be non-null
                    // whenever onAcceptClickListener is given, or this click throws.
                    signTask.stopTimer();
                    alertDialog.dismiss();
                    onAcceptClickListener.onDialogClick(accept);
                }
            });
        } else {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    activity.finish();

                }
            });
        }

        if (onCancelClickListener != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    onCancelClickListener.onDialogClick(cancel);
                }
            });
        } else {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
        alertDialog.show();
        // The dialog is already showing when returned; the caller only needs the reference to
        // dismiss it or check its state.
        return alertDialog;
    }

    // Mensaje estilo dialogAd
    public static void messageAD(String title, final String mensaje, String textAccept, String textCancel, final Activity activity) {


        // The title argument is never applied to the heading here; only the font of messageadTitle
        // is set.
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        dialogo1.setCancelable(false);

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.alert_messagead, null);
        dialogo1.setView(alertView);
        final AlertDialog alertDialog = dialogo1.create();
        // show() runs before the views are filled in. The views already exist from inflation, so
        // the texts and listeners set below still take effect on the visible dialog.
        alertDialog.show();
        ((TextView) alertView.findViewById(R.id.messageadTitle)).setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        TextView message = alertView.findViewById(R.id.messageadMessage);
        message.setText(mensaje);
        message.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        final Button accept = alertView.findViewById(R.id.bAccept);
        accept.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        final Button cancel = alertView.findViewById(R.id.bCancel);
        cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        // An empty textAccept keeps whatever label the layout defines. Both texts must be
        // non-null, since isEmpty is called on them.
        if (!textAccept.isEmpty()) {
            accept.setText(textAccept);
        }
        // An empty textCancel hides the cancel button with GONE, so it takes no space and the
        // dialog becomes a single-button notice.
        if (!textCancel.isEmpty()) {

            cancel.setText(textCancel);
        } else {

            cancel.setVisibility(View.GONE);

        }
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();

                // The branches are checked in order. The first matches only this exact message,
                // compared ignoring case, on SendDataActivity, and continues the send flow with
                // clickNext(true). Next comes a "Reintentar!" label on LoginActivity, then the
                // same label on any other activity, and finally everything else just finishes the
                // host. For example, a "reintentar!" label on HistoryActivity fails the second
                // test, passes the third, and opens LoginActivity while HistoryActivity stays in
                // the back stack.
                if (activity instanceof SendDataActivity && mensaje.equalsIgnoreCase("Estás a punto de enviar un documento firmado")) {
                    ((SendDataActivity) activity).clickNext(true);
                } else if (activity instanceof LoginActivity && ("" + accept.getText()).equalsIgnoreCase("Reintentar!")) {
                    // On LoginActivity a fresh LoginActivity is started and the current one
                    // finished, so the retry replaces the screen instead of stacking a second
                    // login.
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                } else if (("" + accept.getText()).equalsIgnoreCase("Reintentar!")) {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    // Any other accept finishes the host activity, so this dialog's default
                    // meaning is close the screen.
                    activity.finish();
                }

            }
        });

        /*
         * Cierra msj
         */
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The static ValidateCurpActivity.isDialogShowing flag is reset only on cancel.
                // The accept path leaves it as it was.
                if (activity instanceof ValidateCurpActivity) {

                    ValidateCurpActivity.isDialogShowing = false;
                }

                alertDialog.dismiss();

            }
        });
    }

    // Mensaje estilo dialogAd para Módulo 1 con parametrizacion de acciones
    public static void messageM1Confirmation(final Document document, String title, final Signer propietary, String mensaje, String textAccept, String textCancel, final String origen, final Activity activity, final Button btnEnviarWeb) {
        // Uses the alert_messagem1confirmation layout, which adds a signer-name line. Navigation
        // on accept depends on both origen and the concrete host activity class.
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        dialogo1.setCancelable(false);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.alert_messagem1confirmation, null);
        dialogo1.setView(alertView);
        final AlertDialog alertDialog = dialogo1.create();
        alertDialog.show();

        TextView heading = alertView.findViewById(R.id.messageadTitle);
        final TextView usiario = alertView.findViewById(R.id.nameUser);
        usiario.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_SEMIBOLD, activity));
        // propietary must be non-null, since its name is read while the dialog is built.
        usiario.setText(propietary.getName());

        // An empty title hides the heading entirely. title must be non-null for equals to run.
        if (title.equals("")) {

            heading.setVisibility(View.GONE);
        } else {
            heading.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));
            heading.setText(title);
        }

        TextView message = alertView.findViewById(R.id.messageadMessage);
        message.setTypeface(Fonts.get(Fonts.SOURCE_SANSPRO_LIGHT, activity));
        message.setText(mensaje);
        
        final Button accept = alertView.findViewById(R.id.bAccept);
        accept.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        final Button cancel = alertView.findViewById(R.id.bCancel);
        cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        if (!textAccept.isEmpty()) {
            accept.setText(textAccept);
        }
        if (!textCancel.isEmpty()) {
            cancel.setText(textCancel);
        } else {
            cancel.setVisibility(View.GONE);
        }
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked in order, ignoring case. "M1ok" on ResendDataActivity or
                // SendDataActivity, and "M1" on SendDataActivity, all go to HistoryActivity and
                // finish the host. "FAD1" on SendDataActivity calls clickNext(true). "M1" on
                // ResendDataActivity calls clickNext(false) and "FAD1" there calls
                // clickNext(true). HistoryActivity calls its clickNext regardless of origen, and
                // anything else just finishes. For example, origen "m1" on ResendDataActivity
                // fails the first four tests and reaches clickNext(false).
                if (origen.equalsIgnoreCase("M1ok") && activity instanceof ResendDataActivity) {
                    Intent intent = new Intent(activity, HistoryActivity.class);
                    //Flag Clear all activities, then put this activity on top
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (origen.equalsIgnoreCase("M1ok") && activity instanceof SendDataActivity) {
                    Intent intent = new Intent(activity, HistoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (origen.equalsIgnoreCase("M1") && activity instanceof SendDataActivity) {
                    Intent intent = new Intent(activity, HistoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else if (origen.equalsIgnoreCase("FAD1") && activity instanceof SendDataActivity) {
                    ((SendDataActivity) activity).clickNext(true);
                } else if (origen.equalsIgnoreCase("M1") && activity instanceof ResendDataActivity) {
                    ((ResendDataActivity) activity).clickNext(false);
                } else if (origen.equalsIgnoreCase("FAD1") && activity instanceof ResendDataActivity) {
                    ((ResendDataActivity) activity).clickNext(true);
                } else if (activity instanceof HistoryActivity) {
                    ((HistoryActivity) activity).clickNext(true, document, propietary);
                } else {
                    activity.finish();
                }
                // Unlike the other helpers, the dialog is dismissed after the navigation or
                // callback has run, not before.
                alertDialog.dismiss();
            }
        });

        /*
         * Cierra msj
         */
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The optional button is re-enabled only on cancel. The accept path leaves its
                // state unchanged, and null is allowed.
                if (btnEnviarWeb != null)
                    btnEnviarWeb.setEnabled(true);

                alertDialog.dismiss();
            }
        });
    }

    // Mensaje estilo dialogAd de tiempo expirado
    public static void messageExpiredTimer(Document document, String title, final Signer propietary, String mensaje, String textAccept, String textCancel, final Activity activity) {
        // Same layout and text rules as messageM1Confirmation, but accept always restarts the
        // signing flow at InstructionsActivity, carrying the signer and document.
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        dialogo1.setCancelable(false);

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.alert_messagem1confirmation, null);
        dialogo1.setView(alertView);
        final AlertDialog alertDialog = dialogo1.create();
        alertDialog.show();

        TextView heading = alertView.findViewById(R.id.messageadTitle);
        final TextView usiario = alertView.findViewById(R.id.nameUser);
        usiario.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));
        usiario.setText(propietary.getName());

        if (title.equals("")) {

            heading.setVisibility(View.GONE);
        } else {
            heading.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));
            heading.setText(title);
        }

        TextView message = alertView.findViewById(R.id.messageadMessage);
        message.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));
        message.setText(mensaje);

        final Button accept = alertView.findViewById(R.id.bAccept);
        accept.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        final Button cancel = alertView.findViewById(R.id.bCancel);
        cancel.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, activity));

        if (!textAccept.isEmpty()) {
            accept.setText(textAccept);
        }
        if (!textCancel.isEmpty()) {
            cancel.setText(textCancel);
        } else {
            cancel.setVisibility(View.GONE);
        }
        /*
         * Redirigir a instruccion para vuelta a Firmar
         */
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(activity, InstructionsActivity.class);
                // The extras go under the keys "Signer" and "Document", which the receiving
                // activity must read with the same names. The objects must be Serializable or
                // Parcelable for these putExtra overloads to compile.
                intent.putExtra("Signer", propietary);
                intent.putExtra("Document", document);
                //Flag Clear all activities, then put this activity on top
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }

        });

        /*
         * Cierra msj
         */
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * A fixed single-button notice: the cancel button is hidden, and accept dismisses and finishes
     * the activity.
     */
    public static void showMessagePermissionsDenied(Activity context) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
        dialogo1.setCancelable(false);

        final LayoutInflater inflater = context.getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.alert_messagem1confirmation, null);
        dialogo1.setView(alertView);
        final AlertDialog alertDialog = dialogo1.create();
        alertDialog.show();

        TextView heading = alertView.findViewById(R.id.messageadTitle);
        final TextView usiario = alertView.findViewById(R.id.nameUser);
        // nameUser only gets a font here and no text, so it shows whatever the layout defines.
        usiario.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));


        // The heading gets a fixed text with no font override, unlike the message and button.
        heading.setText("FAD");

        TextView message = alertView.findViewById(R.id.messageadMessage);
        message.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));
        // Uses the resource-id overload of setText, so the text is resolved from error_permissions
        // at this point.
        message.setText(R.string.error_permissions);

        final Button accept = alertView.findViewById(R.id.bAccept);
        accept.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));


        final Button cancel = alertView.findViewById(R.id.bCancel);
        cancel.setVisibility(View.GONE);

        accept.setText(context.getString(R.string.accept));

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                context.finish();
            }
        });
    }

    /**
     * The single action button's behavior is chosen by actionOption. The timer may be null and is
     * stopped only for options 0 and 1.
     */
    public static void showFADDialog(String title, String client, String description, String message, final Activity context, final int actionOption, @Nullable TimerSignTask timer) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(context);
        dialogo1.setCancelable(false);

        final View alertView = context.getLayoutInflater().inflate(R.layout.alert_dialog_time, null);
        dialogo1.setView(alertView);
        final AlertDialog alertDialog = dialogo1.create();
        TextView title_action = alertView.findViewById(R.id.title_action);
        title_action.setText(title);
        title_action.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        TextView name_client = alertView.findViewById(R.id.name_client);
        if (client != null) {
            name_client.setText(client);
            name_client.setTypeface(Fonts.get(Fonts.PROXIMA_BOLD, context));
        } else {
            name_client.setVisibility(View.GONE);
        }

        TextView description_action = alertView.findViewById(R.id.description_action);
        description_action.setText(description);
        description_action.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        final Button action_dialog = alertView.findViewById(R.id.action_dialog);
        action_dialog.setText(message);
        action_dialog.setTypeface(Fonts.get(Fonts.ROBOTO_CONDESE_REGULAR, context));

        action_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 opens HistoryActivity and 1 opens InstructionsActivity, both stopping the
                // timer. 2 opens HistoryActivity but leaves the timer running. Any other value
                // matches no case, so the click does nothing and the dialog stays up with no way
                // to close it.
                switch (actionOption) {
                    case 0:
                        // The next activity is started before the host is finished, so the task
                        // never sits with no visible screen between the two.
                        context.startActivity(new Intent(context, HistoryActivity.class));
                        alertDialog.dismiss();
                        if (timer != null) {
                            timer.stopTimer();
                        }
                        context.finish();
                        break;
                    case 1:
                        context.startActivity(new Intent(context, InstructionsActivity.class));
                        alertDialog.dismiss();
                        if (timer != null) {
                            timer.stopTimer();
                        }
                        context.finish();
                        break;
                    case 2:
                        context.startActivity(new Intent(context, HistoryActivity.class));
                        alertDialog.dismiss();
                        context.finish();
                        break;
                }
            }
        });

        // Showing a dialog tied to a destroyed activity's window fails with a bad-token error, so
        // the dialog is skipped when the activity is already destroyed.
        if (!context.isDestroyed()) {
            alertDialog.show();
        }
    }

    /**
     * Keeps the portrait layout by passing false for the horizontal flag.
     */
    public static AlertDialog customMessageAD(String mensaje, String textAccept, String textCancel, final Activity activity, View.OnClickListener okClick, View.OnClickListener cancelClick) {
        return customMessageAD(mensaje, textAccept, textCancel, activity, false, okClick, cancelClick);
    }

    public static AlertDialog customMessageAD(String mensaje, String textAccept, String textCancel, final Activity activity, boolean isOrientacionHorizontal, View.OnClickListener okClick, View.OnClickListener cancelClick) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(activity);
        dialogo1.setCancelable(false);

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View alertView;
        // The horizontal flag picks the rotated layout and, below, a fixed window width. The
        // portrait path keeps the default dialog width.
        if(isOrientacionHorizontal){
            alertView = inflater.inflate(R.layout.alert_message_rotate, null);
        }else{
            alertView = inflater.inflate(R.layout.alert_messagead, null);
        }
        dialogo1.setView(alertView);
        final AlertDialog alertDialog = dialogo1.create();
        // The window size is set right after show(), once the dialog window is in use, so it
        // replaces the default width.
        alertDialog.show();

        if(isOrientacionHorizontal){
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;

            if(activity.getResources().getBoolean(R.bool.isTablet)){
                // A tablet gets a quarter of the screen width and a phone six tenths, with height
                // wrapping the content. A 1920-pixel tablet gives 480 and a 1280-pixel phone gives
                // 768. Multiplying before dividing keeps integer precision: 1285 gives 771, not
                // the 768 that dividing first would give.
                alertDialog.getWindow().setLayout(width / 4, WindowManager.LayoutParams.WRAP_CONTENT);
            }else{
                alertDialog.getWindow().setLayout(width * 6 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
            }

        }

        ((TextView) alertView.findViewById(R.id.messageadTitle)).setTypeface(Fonts.RcondensedRegular(activity));

        TextView textMessage = alertView.findViewById(R.id.messageadMessage);
        textMessage.setText(mensaje);
        textMessage.setTypeface(Fonts.RcondensedRegular(activity));

        final Button accept = alertView.findViewById(R.id.bAccept);
        accept.setTypeface(Fonts.RcondensedRegular(activity));

        final Button cancel = alertView.findViewById(R.id.bCancel);
        cancel.setTypeface(Fonts.RcondensedRegular(activity));


        // Both labels are set as given, so an empty string leaves a visible blank button rather
        // than hiding it as messageAD does.
        accept.setText(textAccept);

        cancel.setText(textCancel);


        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // A null callback is allowed; the button then only dismisses. The dialog is closed
                // before the callback runs.
                if (okClick != null) {
                    okClick.onClick(v);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (cancelClick != null) {
                    cancelClick.onClick(v);
                }
            }
        });

        return alertDialog;

    }

    /**
     * Uses the builder's own title, message and positive button instead of a custom layout. Ok
     * restarts the signing flow at InstructionsActivity and finishes the host.
     */
    public static void showErrorMediaDialog(Activity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Alerta");
        alert.setMessage("Ocurrio un error durante el proceso de firmar, favor de reiniciar el proceso nuevamente");
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            activity.startActivity(new Intent(activity, InstructionsActivity.class));
            activity.finish();
        });
        alert.create().show();
    }

    /**
     * Unlike the other showFADDialog, this one sets no fonts and never calls show(), so the caller
     * must show the returned dialog.
     */
    public static AlertDialog showFADDialog(String title, String client, String description, String message, final Activity context, final int actionOption, int documentStatus, OnDialogButtonListener listener, @Nullable TimerSignTask timer) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setCancelable(false);

        final View alertView = context.getLayoutInflater().inflate(R.layout.alert_dialog_time, null);
        dialog.setView(alertView);
        final AlertDialog alertDialog = dialog.create();

        TextView title_action = alertView.findViewById(R.id.title_action);
        title_action.setText(title);

        TextView name_client = alertView.findViewById(R.id.name_client);
        if (client != null) {
            name_client.setText(client);
        } else {
            name_client.setVisibility(View.GONE);
        }

        TextView description_action = alertView.findViewById(R.id.description_action);
        description_action.setText(description);

        Button action_dialog = alertView.findViewById(R.id.action_dialog);
        action_dialog.setText(message);

        // Without a listener, only actionOption 1 does anything: it opens InstructionsActivity,
        // stops the timer if given, and finishes the host. Any other value leaves the button
        // inert.
        if (listener == null) {
            action_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (actionOption) {
                        case 1:
                            context.startActivity(new Intent(context, InstructionsActivity.class));
                            alertDialog.dismiss();
                            if (timer != null) {
                                timer.stopTimer();
                            }
                            context.finish();
                            break;
                    }
                }
            });
        } else {
            action_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener, the button dismisses the dialog and hands the click to the
                    // listener. The timer is not touched on this path.
                    alertDialog.dismiss();
                    listener.onClick(v);
                }
            });
        }
        return alertDialog;
    }

    /**
     * Returned without being shown. The buttons do not dismiss the dialog themselves; each
     * callback gets the dialog and decides whether to close it. Both callbacks must be non-null or
     * a click throws.
     */
    public static AlertDialog showVisionDialog(Activity activity, String title, String textAccept,
                                               String textCancel, String message, OnClickDialgoButton buttonAccept, OnClickDialgoButton buttonCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View alertView = inflater.inflate(R.layout.dialog_vision_permission, null);
        builder.setView(alertView);
        final AlertDialog alertDialog = builder.create();


        TextView titleTV = alertView.findViewById(R.id.messageadTitle);
        titleTV.setText(title);
        titleTV.setTypeface(Fonts.RcondensedRegular(activity));

        TextView messageTV = alertView.findViewById(R.id.messageadMessage);
        messageTV.setText(message);
        messageTV.setTypeface(Fonts.RcondensedRegular(activity));

        final Button accept = alertView.findViewById(R.id.bAccept);
        accept.setTypeface(Fonts.RcondensedRegular(activity));

        final Button cancel = alertView.findViewById(R.id.bCancel);
        cancel.setTypeface(Fonts.RcondensedRegular(activity));

        accept.setText(textAccept);
        cancel.setText(textCancel);

        accept.setOnClickListener(v -> buttonAccept.onClickDialogButton(v, alertDialog));
        cancel.setOnClickListener(v -> buttonCancel.onClickDialogButton(v, alertDialog));

        return alertDialog;
    }

    /**
     * Passes the dialog along with the clicked view so the handler can dismiss it or keep it open,
     * for example after checking a permission.
     */
    public interface OnClickDialgoButton {
        void onClickDialogButton(View v, AlertDialog alertDialog);
    }

    /**
     * The callback for the listener overload of showFADDialog, invoked after the dialog has been
     * dismissed.
     */
    public interface OnDialogButtonListener {
        void onClick(View v);
    }

}
