/*
 * Shows a sliding dialog where a logged-in patient invites a doctor by entering a name, an email
 * and a mobile number with a country calling code picked from a spinner. setupDialog inflates and
 * styles the layout, fills the spinner through country_code, and wires the close, submit and
 * spinner listeners. Picking a spinner item looks up its calling code in cc_map and stores it in
 * cccode. Submit checks connectivity and the inputs, then runs Async_InviteDoctor, which posts on
 * a background thread and on the UI thread either sends the user to login or shows a success or
 * failure dialog. The fields cccode, mobno, docname and email are written at submit time and read
 * again when the reply arrives.
 */
package com.telvotia.icliniq.Home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.allattentionhere.fabulousfilter.AAH_FabulousFragment;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telvotia.icliniq.LoginActivity;
import com.telvotia.icliniq.Model.Model;
import com.telvotia.icliniq.R;
import com.telvotia.icliniq.network.JSONParser;
import com.telvotia.icliniq.network.NetCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONObject;

/**
 * Holds the form views, the values taken from them, the request and reply JSON, and the
 * label-to-code map that links spinner items to calling codes.
 */
public class InviteDoctorFragment extends AAH_FabulousFragment {
    Spinner spinner_ccode;
    /**
     * Form inputs; only the mobile number is checked for content before sending, so name and email
     * may go out as empty strings.
     */
    EditText edt_mobno, edt_email,edt_docname;
    Button btn_submit,btn_close;
    Typeface font_reg,font_bold;
    /**
     * cccode is the digits-only calling code for the selected spinner label, for example "91". It
     * stays null until a selection event runs, and it becomes null again when the separator row is
     * picked.
     */
    public String cc_name, cccode,docname,mobno,email;
    /**
     * json is the request body built on submit; jsonobj_invite is the server reply, written by the
     * background task and read in its onPostExecute.
     */
    JSONObject json,jsonobj_invite;
    /**
     * Keys are the exact display labels added to the spinner list, and values are calling codes
     * without the plus sign, so a label and its map key must match character for character.
     */
    Map<String, String> cc_map = new HashMap<String, String>();


    /**
     * Builds a fragment with no arguments; all state is set up later in setupDialog.
     */
    public static InviteDoctorFragment newInstance() {
        InviteDoctorFragment f = new InviteDoctorFragment();
        return f;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The layout must contain every id looked up below, or the matching findViewById returns
        // null and the later setTypeface or setOnClickListener call throws.
        View contentView = View.inflate(getContext(), R.layout.invitedoctor_fragment, null);
        RelativeLayout rl_content = (RelativeLayout) contentView.findViewById(R.id.rl_content);
        LinearLayout ll_buttons = (LinearLayout) contentView.findViewById(R.id.ll_buttons);
        // The close icon dismisses through the library's closeFilter, passing "closed" on to the
        // host's callbacks, and sends nothing.
        contentView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFilter("closed");
            }
        });
        spinner_ccode = (Spinner) contentView.findViewById(R.id.spinner_ccode);
        edt_mobno = (EditText) contentView.findViewById(R.id.edt_mobno);
        edt_docname = (EditText) contentView.findViewById(R.id.edt_docname);
        edt_email= (EditText) contentView.findViewById(R.id.edt_email);
        btn_submit=(Button) contentView.findViewById(R.id.btn_submit);
        // Both typefaces are loaded from app assets on every setup, using the paths kept in Model.
        font_reg = Typeface.createFromAsset(getActivity().getAssets(), Model.font_name);
        font_bold = Typeface.createFromAsset(getActivity().getAssets(), Model.font_name_bold);
        TextView tv_appre1 = (TextView)contentView.findViewById(R.id.tv_appre1);
        tv_appre1.setTypeface(font_bold);
        TextView tv_req = (TextView)contentView.findViewById(R.id.tv_req);
        tv_req.setTypeface(font_reg);
        TextView tv_docname = (TextView)contentView.findViewById(R.id.tv_docname);
        tv_docname.setTypeface(font_bold);
        TextView tv_docname2 = (TextView)contentView.findViewById(R.id.tv_docname2);
        tv_docname2.setTypeface(font_reg);
        TextView tv_doc_email = (TextView)contentView.findViewById(R.id.tv_doc_email);
        tv_doc_email.setTypeface(font_bold);
        TextView tv_doc_email2 = (TextView)contentView.findViewById(R.id.tv_doc_email2);
        tv_doc_email2.setTypeface(font_reg);
        btn_submit.setTypeface(font_bold);
        // Must run after spinner_ccode is assigned, because country_code sets its adapter.
        country_code();
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on each tap, so a dropped connection shows the toast in
                // the else branch and builds no request.
                NetCheck netcheck = new NetCheck();
                Boolean isInternetPresent = netcheck.netcheck(getActivity());
                if (isInternetPresent) {
                    try {
                        // Values are copied into fields rather than locals so onPostExecute can
                        // send them to analytics. A second submit before the first reply would
                        // overwrite them.
                        mobno = edt_mobno.getText().toString();
                        docname = edt_docname.getText().toString();
                        email = edt_email.getText().toString();
                        // The country code is checked before the mobile number, so with no code
                        // selected only the country toast shows, even when the mobile field is
                        // empty too.
                        if (cccode == null) {
                            Toast.makeText(getActivity(), "Please select the doctor's country code", Toast.LENGTH_SHORT).show();
                        } else if(!mobno.equals("")) {
                            // A fresh body is built on each submit. For example, with India picked
                            // and mobile "9876543210", it holds user_id from Model.id,
                            // country_code_mobile "91", mobile "9876543210", and the name and
                            // email as typed.
                            json = new JSONObject();
                            json.put("user_id", Model.id);
                            json.put("country_code_mobile", cccode);
                            json.put("mobile", mobno);
                            json.put("name", docname);
                            json.put("email", email);
                            System.out.println("json----" + json.toString());
                            // Each valid tap starts a new task; nothing here disables the button
                            // while a request is running.
                            new Async_InviteDoctor().execute(json);
                        }else {
                            // An empty mobile number marks the field with an error and sends
                            // nothing.
                            edt_mobno.setError("Mobile number is mandatory");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                    Toast.makeText(getActivity(), "Internet connection is not available, please try again.", Toast.LENGTH_SHORT).show();

            }
        });
        spinner_ccode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The selected item's text is used as the map key. The separator row has no entry,
                // so picking it sets cccode to null, and the next submit shows the country-code
                // toast.
                cc_name = spinner_ccode.getSelectedItem().toString();
                cccode = cc_map.get(cc_name);
                System.out.println("Country_Name------" + cc_name);
                System.out.println("Country_Code------" + cccode);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        //params to set
        setAnimationDuration(600);
        setPeekHeight(400);
        // The host activity must implement the library's Callbacks interface, or this cast throws
        // ClassCastException when the dialog is set up.
        setCallbacks((Callbacks) getActivity());
        // Passes the library the button row and the main content view it works with, then the
        // whole inflated view as the dialog content.
        setViewgroupStatic(ll_buttons);
        setViewMain(rl_content);
        setMainContentView(contentView);
        super.setupDialog(dialog, style); //call super at last
    }
    // country code
    public void country_code() {
        List<String> list = new ArrayList<String>();

        // Each label is added to the list and put into cc_map with the identical string. Spacing
        // differs between entries, such as "Pakistan(+92)" with no space, so a mismatch between
        // the two calls would make that row resolve to a null code.
        list.add("India (+91)");
        cc_map.put("India (+91)", "91");
        list.add("US and Canada (+1)");
        cc_map.put("US and Canada (+1)", "1");
        list.add("United Kingdom (+44)");
        cc_map.put("United Kingdom (+44)", "44");
        list.add("Pakistan(+92)");
        cc_map.put("Pakistan(+92)", "92");
        list.add("Australia (+61)");
        cc_map.put("Australia (+61)", "61");
        list.add("Philippines (+63)");
        cc_map.put("Philippines (+63)", "63");
        list.add("Nigeria (+234)");
        cc_map.put("Nigeria (+234)", "234");
        list.add("Malaysia (+60)");
        cc_map.put("Malaysia (+60)", "60");
        list.add("Bangladesh (+880)");
        cc_map.put("Bangladesh (+880)", "880");
        list.add("Kenya (+254)");
        cc_map.put("Kenya (+254)", "254");
        list.add("spain (+34)");
        cc_map.put("spain (+34)", "34");
        list.add("Saudi Arabia(+966)");
        cc_map.put("Saudi Arabia(+966)", "966");
        list.add("Singapore (+65)");
        cc_map.put("Singapore (+65)", "65");
        list.add("Netherlands (+31)");
        cc_map.put("Netherlands (+31)", "31");
        list.add("Qatar(+974)");
        cc_map.put("Qatar(+974)", "974");
        list.add("United Arab Emirates(+971)");
        cc_map.put("United Arab Emirates(+971)", "971");

        // This separator row is added only to the list and never to cc_map, so selecting it gives
        // a null cccode.
        list.add("---------------");
        list.add("Austria (+43)");
        cc_map.put("Austria (+43)", "43");
        list.add("Egypt (+20)");
        cc_map.put("Egypt (+20)", "20");
        list.add("South Sudan (+211)");
        cc_map.put("South Sudan (+211)", "211");
        list.add("Morocco (+212)");
        cc_map.put("Morocco (+212)", "212");
        list.add("Algeria (+213)");
        cc_map.put("Algeria (+213)", "213");
        list.add("Tunisia (+216)");
        cc_map.put("Tunisia (+216)", "216");
        list.add("Libya (+218)");
        cc_map.put("Libya (+218)", "218");
        list.add("Gambia (+220)");
        cc_map.put("Gambia (+220)", "220");
        list.add("Senegal (+221)");
        cc_map.put("Senegal (+221)", "221");
        list.add("Mauritania(+222)");
        cc_map.put("Mauritania(+222)", "222");
        list.add("Mali (+223)");
        cc_map.put("Mali (+223)", "223");
        list.add("Guinea (+224)");
        cc_map.put("Guinea (+224)", "224");
        list.add("Ivory Coast (+225)");
        cc_map.put("Ivory Coast (+225)", "225");
        list.add("Burkina Faso (+226)");
        cc_map.put("Burkina Faso (+226)", "226");
        list.add("Niger (+227)");
        cc_map.put("Niger (+227)", "227");
        list.add("Togo (+228)");
        cc_map.put("Togo (+228)", "228");
        list.add("Benin(+229)");
        cc_map.put("Benin(+229)", "229");
        list.add("Mauritius (+230)");
        cc_map.put("Mauritius (+230)", "230");
        list.add("Liberia (+231)");
        cc_map.put("Liberia (+231)", "231");
        list.add("Sierra Leone (+232)");
        cc_map.put("Sierra Leone (+232)", "232");
        list.add("Ghana (+233)");
        cc_map.put("Ghana (+233)", "233");
        list.add("Chad (+235)");
        cc_map.put("Chad (+235)", "235");
        list.add("Central African Republic (+236)");
        cc_map.put("Central African Republic (+236)", "236");
        list.add("Cameroon (+237)");
        cc_map.put("Cameroon (+237)", "237");
        list.add("Cape Verde (+238)");
        cc_map.put("Cape Verde (+238)", "238");
        // The accented letter is written as a Unicode escape in both calls, so the displayed label
        // and the map key are the same string.
        list.add("Sao Tome and Pr\u00edncipe (+239)");
        cc_map.put("Sao Tome and Pr\u00edncipe (+239)", "239");
        list.add("Equatorial Guinea (+240)");
        cc_map.put("Equatorial Guinea (+240)", "240");
        list.add("Gabon (+241)");
        cc_map.put("Gabon (+241)", "241");
        list.add("Republic of the Congo (+242)");
        cc_map.put("Republic of the Congo (+242)", "242");
        list.add("Democratic Republic of the congo (+243)");
        cc_map.put("Democratic Republic of the congo (+243)", "243");
        list.add("Angola (+244)");
        cc_map.put("Angola (+244)", "244");
        list.add("Guinea-Bissau (+245)");
        cc_map.put("Guinea-Bissau (+245)", "245");
        list.add("British Indian Ocean Territory (+246)");
        cc_map.put("British Indian Ocean Territory (+246)", "246");
        list.add("Ascension Island (+247)");
        cc_map.put("Ascension Island (+247)", "247");
        list.add("Seychelles (+248)");
        cc_map.put("Seychelles (+248)", "248");
        list.add("Sudan (+249)");
        cc_map.put("Sudan (+249)", "249");
        list.add("Rwanda (+250)");
        cc_map.put("Rwanda (+250)", "250");
        list.add("Ethiopia (+251)");
        cc_map.put("Ethiopia (+251)", "251");
        list.add("Somalia (+252)");
        cc_map.put("Somalia (+252)", "252");
        list.add("Djibouti (+253)");
        cc_map.put("Djibouti (+253)", "253");
        list.add("Tanzania (+255)");
        cc_map.put("Tanzania (+255)", "255");
        list.add("Uganda (+256)");
        cc_map.put("Uganda (+256)", "256");
        list.add("Berundi (+257)");
        cc_map.put("Berundi (+257)", "257");
        list.add("Mozambique (+258)");
        cc_map.put("Mozambique (+258)", "258");
        list.add("Zambia (+260)");
        cc_map.put("Zambia (+260)", "260");
        list.add("Madagascar (+261)");
        cc_map.put("Madagascar (+261)", "261");
        list.add("Reunion (+262)");
        cc_map.put("Reunion (+262)", "262");
        list.add("Zimbabwe (+263)");
        cc_map.put("Zimbabwe (+263)", "263");
        list.add("Namibia (+264)");
        cc_map.put("Namibia (+264)", "264");
        list.add("Malawi (+265)");
        cc_map.put("Malawi (+265)", "265");
        list.add("Lesotho (+266)");
        cc_map.put("Lesotho (+266)", "266");
        list.add("Botswana (+267)");
        cc_map.put("Botswana (+267)", "267");
        list.add("Swaziland (+268)");
        cc_map.put("Swaziland (+268)", "268");
        list.add("Saint  Helena (+290)");
        cc_map.put("Saint  Helena (+290)", "290");
        list.add("Aruba (+297)");
        cc_map.put("Aruba (+297)", "297");
        list.add("Faroe Islands (+298)");
        cc_map.put("Faroe Islands (+298)", "298");
        list.add("Greenland (+299)");
        cc_map.put("Greenland (+299)", "299");
        // Entries here do not follow numeric order; +27 comes after the +2xx codes. Any new row
        // can go anywhere as long as its map entry matches.
        list.add("South Africa (+27)");
        cc_map.put("South Africa (+27)", "27");
        list.add("Greece (+30)");
        cc_map.put("Greece (+30)", "30");
        list.add("Belgium (+32)");
        cc_map.put("Belgium (+32)", "32");
        list.add("France (+33)");
        cc_map.put("France (+33)", "33");
        list.add("Gibraltar (+350)");
        cc_map.put("Gibraltar (+350)", "350");
        list.add("Portugal (+351)");
        cc_map.put("Portugal (+351)", "351");
        list.add("Luxembourg (+352)");
        cc_map.put("Luxembourg (+352)", "352");
        list.add("Ireland (+353)");
        cc_map.put("Ireland (+353)", "353");
        list.add("Iceland(+354)");
        cc_map.put("Iceland(+354)", "354");
        list.add("Albania (+355)");
        cc_map.put("Albania (+355)", "355");
        list.add("Malta (+356)");
        cc_map.put("Malta (+356)", "356");
        list.add("Cyprus (+357)");
        cc_map.put("Cyprus (+357)", "357");
        list.add("Finland (+358)");
        cc_map.put("Finland (+358)", "358");
        list.add("Bulgaria (+359)");
        cc_map.put("Bulgaria (+359)", "359");
        list.add("Hungary (+36)");
        cc_map.put("Hungary (+36)", "36");
        list.add("Italy (+39)");
        cc_map.put("Italy (+39)", "39");
        list.add("Lithuania (+370)");
        cc_map.put("Lithuania (+370)", "370");
        list.add("Latvia (+371)");
        cc_map.put("Latvia (+371)", "371");
        list.add("Estonia(+372)");
        cc_map.put("Estonia(+372)", "372");
        list.add("Moldova (+373)");
        cc_map.put("Moldova (+373)", "373");
        list.add("Armenia (+374)");
        cc_map.put("Armenia (+374)", "374");
        list.add("Belarus (+375)");
        cc_map.put("Belarus (+375)", "375");
        list.add("Andorra (+376)");
        cc_map.put("Andorra (+376)", "376");
        list.add("Monaco (+377)");
        cc_map.put("Monaco (+377)", "377");
        list.add("San Marino (+378)");
        cc_map.put("San Marino (+378)", "378");
        list.add("Vatican City (+379)");
        cc_map.put("Vatican City (+379)", "379");
        list.add("Ukraine (+380)");
        cc_map.put("Ukraine (+380)", "380");
        list.add("Serbia (+381)");
        cc_map.put("Serbia (+381)", "381");
        list.add("Montenegro (+382)");
        cc_map.put("Montenegro (+382)", "382");
        list.add("Croatia (+385)");
        cc_map.put("Croatia (+385)", "385");
        list.add("Slovenia (+386)");
        cc_map.put("Slovenia (+386)", "386");
        list.add("Bosnia and Herzegovina (+387)");
        cc_map.put("Bosnia and Herzegovina (+387)", "387");
        list.add("Romania (+40)");
        cc_map.put("Romania (+40)", "40");
        list.add("Switzerland (+41)");
        cc_map.put("Switzerland (+41)", "41");
        list.add("Czech Republic (+420)");
        cc_map.put("Czech Republic (+420)", "420");
        list.add("Slovakia (+421)");
        cc_map.put("Slovakia (+421)", "421");
        list.add("Denmark (+45)");
        cc_map.put("Denmark (+45)", "45");
        list.add("Sweden (+46)");
        cc_map.put("Sweden (+46)", "46");
        list.add("Norway (+47)");
        cc_map.put("Norway (+47)", "47");
        list.add("Poland (+48)");
        cc_map.put("Poland (+48)", "48");
        list.add("Germany (+49)");
        cc_map.put("Germany (+49)", "49");
        list.add("Peru (+51)");
        cc_map.put("Peru (+51)", "51");
        list.add("Mexico(+52)");
        cc_map.put("Mexico(+52)", "52");
        list.add("Cuba (+53)");
        cc_map.put("Cuba (+53)", "53");
        list.add("Argentina (+54)");
        cc_map.put("Argentina (+54)", "54");
        list.add("Brazil (+55)");
        cc_map.put("Brazil (+55)", "55");
        list.add("Chile (+56)");
        cc_map.put("Chile (+56)", "56");
        list.add("Colombia (+57)");
        cc_map.put("Colombia (+57)", "57");
        list.add("Venezuela (+58)");
        cc_map.put("Venezuela (+58)", "58");
        list.add("Guadeloupe (+590)");
        cc_map.put("Guadeloupe (+590)", "590");
        list.add("Bolivia (+591)");
        cc_map.put("Bolivia (+591)", "591");
        list.add("Guyana (+592)");
        cc_map.put("Guyana (+592)", "592");
        list.add("Ecuador (+593)");
        cc_map.put("Ecuador (+593)", "593");
        list.add("French Guiana (+594)");
        cc_map.put("French Guiana (+594)", "594");
        list.add("Paraguay (+595)");
        cc_map.put("Paraguay (+595)", "595");
        list.add("Indonesia (+62)");
        cc_map.put("Indonesia (+62)", "62");
        list.add("New Zealand (+64)");
        cc_map.put("New Zealand (+64)", "64");
        list.add("Thailand (+66)");
        cc_map.put("Thailand (+66)", "66");
        list.add("Martinique (+596)");
        cc_map.put("Martinique (+596)", "596");
        list.add("Suriname (+597)");
        cc_map.put("Suriname (+597)", "597");
        list.add("Uruguay(+598)");
        cc_map.put("Uruguay(+598)", "598");
        list.add("Brunei(+673)");
        cc_map.put("Brunei(+673)", "673");
        list.add("Nauru(+674)");
        cc_map.put("Nauru(+674)", "674");
        list.add("Papua new Guinea(+675)");
        cc_map.put("Papua new Guinea(+675)", "675");
        list.add("Tonga(+676)");
        cc_map.put("Tonga(+676)", "676");
        list.add("Solomon Islands(+677)");
        cc_map.put("Solomon Islands(+677)", "677");
        list.add("Vanuatu(+678)");
        cc_map.put("Vanuatu(+678)", "678");
        list.add("Fizi(+679)");
        cc_map.put("Fizi(+679)", "679");
        list.add("Palau(+680)");
        cc_map.put("Palau(+680)", "680");
        list.add("Wallis and Futuna(+681)");
        cc_map.put("Wallis and Futuna(+681)", "681");
        list.add("Cook islands(+682)");
        cc_map.put("Cook islands(+682)", "682");
        list.add("Niue(+683)");
        cc_map.put("Niue(+683)", "683");
        // Code 688 comes before 685 and 686 here; the spinner shows rows in this insertion order.
        list.add("Tuvalu(+688)");
        cc_map.put("Tuvalu(+688)", "688");
        list.add("Samoa(+685)");
        cc_map.put("Samoa(+685)", "685");
        list.add("Kiribati(+686)");
        cc_map.put("Kiribati(+686)", "686");
        list.add("New Polynesia(+687)");
        cc_map.put("New Polynesia(+687)", "687");
        list.add("French Polynesia(+689)");
        cc_map.put("French Polynesia(+689)", "689");
        list.add("Tokelau(+690)");
        cc_map.put("Tokelau(+690)", "690");
        list.add("Federated States of Micronesia(+691)");
        cc_map.put("Federated States of Micronesia(+691)", "691");
        list.add("Marshall islands(+692)");
        cc_map.put("Marshall islands(+692)", "692");
        // Single-digit and two-digit codes such as 7 and 81 are stored the same way as longer
        // ones: digits only, no plus sign.
        list.add("Russia(+7)");
        cc_map.put("Russia(+7)", "7");
        list.add("Japan(+81)");
        cc_map.put("Japan(+81)", "81");
        list.add("South Korea(+82)");
        cc_map.put("South Korea(+82)", "82");
        list.add("Vietnam(+84)");
        cc_map.put("Vietnam(+84)", "84");
        list.add("China(+86)");
        cc_map.put("China(+86)", "86");
        list.add("Taiwan(+886)");
        cc_map.put("Taiwan(+886)", "886");
        list.add("Turkey(+90)");
        cc_map.put("Turkey(+90)", "90");
        list.add("Afghanistan(+93)");
        cc_map.put("Afghanistan(+93)", "93");
        list.add("Srilanka(+94)");
        cc_map.put("Srilanka(+94)", "94");
        list.add("Myanmar(+95)");
        cc_map.put("Myanmar(+95)", "95");
        list.add("Maldives(+960)");
        cc_map.put("Maldives(+960)", "960");
        list.add("Lebanon(+961)");
        cc_map.put("Lebanon(+961)", "961");
        list.add("Jordan(+962)");
        cc_map.put("Jordan(+962)", "962");
        list.add("Syria(+963)");
        cc_map.put("Syria(+963)", "963");
        list.add("Iraq(+964)");
        cc_map.put("Iraq(+964)", "964");
        list.add("Kuwait(+965)");
        cc_map.put("Kuwait(+965)", "965");
        list.add("Yemen(+967)");
        cc_map.put("Yemen(+967)", "967");
        list.add("Oman(+968)");
        cc_map.put("Oman(+968)", "968");
        list.add("Palestinian territories(+970)");
        cc_map.put("Palestinian territories(+970)", "970");
        list.add("Israel(+972)");
        cc_map.put("Israel(+972)", "972");
        list.add("Bahrain(+973)");
        cc_map.put("Bahrain(+973)", "973");
        list.add("Bhutan(+975)");
        cc_map.put("Bhutan(+975)", "975");
        list.add("Mongolia(+976)");
        cc_map.put("Mongolia(+976)", "976");
        list.add("Nepal(+977)");
        cc_map.put("Nepal(+977)", "977");
        list.add("Iran(+98)");
        cc_map.put("Iran(+98)", "98");
        list.add("Tajikistan(+992)");
        cc_map.put("Tajikistan(+992)", "992");
        list.add("Turkmenistan(+993)");
        cc_map.put("Turkmenistan(+993)", "993");
        list.add("Azerbaijan(+994)");
        cc_map.put("Azerbaijan(+994)", "994");
        list.add("Georgia(+995)");
        cc_map.put("Georgia(+995)", "995");
        list.add("Kyrgyzstan(+996)");
        cc_map.put("Kyrgyzstan(+996)", "996");
        list.add("Uzbekistan(+998)");
        cc_map.put("Uzbekistan(+998)", "998");

        // A raw ArrayAdapter over the label list; getActivity() must be non-null, which holds
        // while setupDialog runs on an attached fragment.
        ArrayAdapter adp = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, list);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_ccode.setAdapter(adp);
    }

    /**
     * Takes the request JSON as its only parameter and returns true only when the post call
     * returned and its reply could be printed without an exception.
     */
    private class Async_InviteDoctor extends AsyncTask<JSONObject, Void, Boolean> {
        /**
         * Progress dialog shown while the request runs and dismissed at the end of onPostExecute.
         */
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Create a progress dialog
            dialog = new ProgressDialog(getActivity());
            // Set the progress dialog message
            dialog.setMessage("please wait");
            // Finally show the dialog box
            dialog.show();
            // Prevent the back button from closing the dialog
            dialog.setCancelable(false);
        }
        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // Starts false so any exception during the post, including a null reply failing at
            // toString, yields false.
            boolean result = false;
            try {
                JSONParser jsonparser = new JSONParser();
                // Sends the body with the label "Invite_doc" through JSONParser. The reply goes
                // into the outer field, and AsyncTask makes writes in doInBackground visible to
                // onPostExecute.
                jsonobj_invite = jsonparser.JSON_POST(params[0], "Invite_doc");
                System.out.println("Parameters---------------" + params[0]);
                System.out.println("Response jsonobj---------------" + jsonobj_invite.toString());
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // Short-circuit order matters: when result is false, jsonobj_invite is never read,
                // since it may be null or left over from an earlier request. A reply carrying
                // token_status takes this branch whatever its status says.
                if (result && jsonobj_invite.has("token_status")) {
                    // Only "0" triggers the login redirect. Any other token_status value shows
                    // neither dialog, and only the progress dialog is dismissed.
                    if (jsonobj_invite.getString("token_status").equals("0")) {
                        // finishAffinity closes this activity and those below it in the same task,
                        // so Back cannot return to logged-in screens. Login is then started from
                        // the fragment, and the activity is finished.
                        getActivity().finishAffinity();
                        Intent i1 = new Intent(getActivity(), LoginActivity.class);
                        startActivity(i1);
                        getActivity().finish();
                    }
                } else {
                    // optString gives an empty string when status is missing, so a reply without
                    // status, or a failed request, takes the failure dialog. Example: a reply
                    // {"status":"1"} shows success, while {"status":"0"} shows failure.
                    if (result && jsonobj_invite.optString("status").equals("1")) {
                        // flurry for "invite doctor success"
                        Map<String, String> flurryParams = new HashMap<String, String>();
                        flurryParams.put("android.patient.user_id:", Model.id);
                        flurryParams.put("android.patient.country_Code:", cccode);
                        flurryParams.put("android.patient.doc_mobile:", mobno);
                        flurryParams.put("android.patient.doc_name:", docname);
                        flurryParams.put("android.patient.doc_email:", email);
                        FlurryAgent.logEvent("android.patient.invite_doctor_success", flurryParams);

                        // Firebase for "invite doctor success"
                        Model.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params1 = new Bundle();
                        params1.putString("user_id", Model.id);
                        params1.putString("country_Code", cccode);
                        params1.putString("doc_mobile", mobno);
                        params1.putString("doc_name", docname);
                        params1.putString("doc_email", email);
                        Model.mFirebaseAnalytics.logEvent("invite_doctor_success", params1);

                        // Outside touches are ignored, so the dialog closes only through Ok, which
                        // also closes the invite sheet.
                        final MaterialDialog alert = new MaterialDialog(getActivity());
                        alert.setTitle("Success..!");
                        alert.setMessage("Your invitation has been sent to the doctor.");
                        alert.setCanceledOnTouchOutside(false);
                        alert.setPositiveButton("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                                closeFilter("closed");
                            }
                        });
                        alert.show();
                    } else {
                        // On failure only the alert closes; the sheet stays open with its entries
                        // so the user can retry.
                        final MaterialDialog alert = new MaterialDialog(getActivity());
                        alert.setTitle("Failed..!");
                        alert.setMessage("Sorry. Your invitation failed. please try again");
                        alert.setCanceledOnTouchOutside(false);
                        alert.setPositiveButton("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
                // Close the progress dialog
                dialog.dismiss();

            } catch (Exception e) {
                // Errors while handling the reply, for example getActivity() returning null after
                // the fragment detached, are printed and ignored.
                e.printStackTrace();
            }
        }
    }

}
