/*
 * Lets the user submit an email address for a subscription. The button checks that the field is
 * non-blank and matches isEmailValid before passing the text to the app's net.mailing call, and
 * onMailing later shows the outcome in the status view.
 */
package ru.lorrolix.apptractor.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.TheApp;
import ru.lorrolix.apptractor.events.eMailingComplete;
import ru.lorrolix.apptractor.ui.aMain;
import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;
import ru.lorrolix.apptractor.util.BaseFragment;

public class fMailing extends BaseFragment {
    public static final String TAG = fMailing.class.getSimpleName();
    View rootView;
    TextView text;
    TextView status;
    EditText email;
    TextView bMailing;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = MenuItem.Type.Mailing;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_main_mailing, container, false);
        text = (TextView)rootView.findViewById(R.id.tv_mailing);
        // The cast assumes the host activity is aMain, whose app holds the shared typefaces.
        text.setTypeface(((aMain)getActivity()).app.typeface_OpenSans_Regular);
        status = (TextView)rootView.findViewById(R.id.tv_mailing_resultstatus);
        status.setTypeface(((aMain)getActivity()).app.typeface_OpenSans_Regular);
        email = (EditText)rootView.findViewById(R.id.et_mailing);
        email.setTypeface(((aMain)getActivity()).app.typeface_OpenSans_Regular);
        bMailing = (TextView)rootView.findViewById(R.id.tv_btn_mailing);
        bMailing.setTypeface(((aMain)getActivity()).app.typeface_OpenSans_Semibold);
        bMailing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input gets the red missing-address message; only text
                // that passes isEmailValid is sent, after which the status says the request is
                // being sent.
                if( (email.getText() != null ) && (!email.getText().toString().trim().equals(""))){
                    if(isEmailValid(email.getText().toString())){
                        status.setTextColor(Color.BLACK);
                        ((TheApp) getActivity().getApplication()).net.mailing(email.getText().toString());
                        status.setText("отправка запроса...");

                    } else {
                        status.setTextColor(Color.RED);
                        status.setText("Вы ввели неверный формат почты!");
                    }
                } else {
                    status.setTextColor(Color.RED);
                    status.setText("Вы не указали адрес вашей почты!");
                }
            }
        });

        // Cleared on each view creation so a rebuilt view starts without an earlier status.
        status.setText("");

        return rootView;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Reads the server's response text: without the substring "formstatus error" it shows a dark
     * green note asking the user to confirm through the emailed link, otherwise a red error
     * suggesting a bad or already registered address.
     */
    public void onMailing(eMailingComplete ev) {

        if( ev.response.indexOf("formstatus error") == -1){
            status.setTextColor(Color.parseColor("#006400"));
            status.setText("Нам нужно подтвердить адрес вашей электронной почты.\n\nЧтобы закончить процесс подписки, пожалуйста, щелкните на ссылку в сообщении электронной почты, которое мы только что послали вам.");
        } else {
            status.setTextColor(Color.RED);
            status.setText("Произошла ошибка. Возможно, вы указали неверный почтовый адрес или такой уже зарегистрирован.");
        }
    }


}
