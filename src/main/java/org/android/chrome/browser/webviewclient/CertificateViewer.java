/*
 * Builds a View that shows an SslCertificate to the user, picking one of two paths by API level.
 * Before Android P it obtains a view from SslCertificate's inflateCertificateView method through
 * reflection and appends rows into its placeholder layout: one per SslError flag that is set, or a
 * single success row when error is null. On P and later it builds a vertical list of its own from
 * framework string resources, covering subject and issuer names, serial number, validity dates and
 * SHA-256 and SHA-1 fingerprints, and wraps it in a ScrollView. Both paths return null on any
 * exception, and createView returns null for a null certificate or context.
 */
package org.android.chrome.browser.webviewclient;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.happy.browser.R;

import calvovia.common.reflect.JavaReflect;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;

public class CertificateViewer {
    /**
     * Certificate type passed to CertificateFactory to parse the encoded bytes taken from the
     * certificate's saved state.
     */
    private static final String X_509 = "X.509";
    private final Context mContext;
    /**
     * Half of the wide padding dimension. The cast applies before the division, so a dimension of
     * 33.6 gives 33 / 2 = 16; labels then get 16 at the sides and 8 on top, values 8 at the
     * bottom.
     */
    private final int mPadding;

    /**
     * Private, so instances are created only by createView, one per call.
     */
    private CertificateViewer(Context context) {
        mContext = context;
        Resources r = mContext.getResources();
        mPadding = (int) r.getDimension(R.dimen.certificate_view_padding_wide) / 2;
    }

    public static View createView(SslCertificate cert, SslError error,Context context) {
        if (cert == null || context == null) return null;
        final CertificateViewer certificateViewer = new CertificateViewer(context);
        // The P-and-later path builds its own layout and creates no rows from error; only the
        // older path shows SSL error rows.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P?certificateViewer.createViewInternalForAndroidP(cert,error):certificateViewer.createViewInternal(cert,error);
    }

    private View createViewInternal(SslCertificate cert, SslError error){
        try {
            SslCertificate sslCertificate = cert;
            // The method is looked up by name; if it is absent or fails, the exception reaches the
            // catch below and the result is null.
            Object certViewerObj = JavaReflect.invokeMethod(JavaReflect.ofDeclaredMethod(SslCertificate.class, "inflateCertificateView", Context.class), sslCertificate, mContext);
            View certificateView = (View) certViewerObj;

            Resources r = Resources.getSystem();
            // The container id is looked up by name in the framework ("android") package, because
            // it comes from the layout that the reflected method inflated.
            int placeholder = r.getIdentifier("placeholder", "id", "android");
            LinearLayout placeholderLL = (LinearLayout) certificateView.findViewById(placeholder);
            LayoutInflater factory = LayoutInflater.from(mContext);

            if (error == null) {
                // With a non-null root, inflate attaches the layout and returns the root, so table
                // is placeholderLL itself and the lookup searches its new children.
                LinearLayout table = (LinearLayout) factory.inflate(R.layout.ssl_success, placeholderLL);
                TextView successTextView = (TextView) table.findViewById(R.id.success);
                successTextView.setText(R.string.ssl_certificate_is_valid);
            } else {
                // Each set flag adds its own warning row, in this fixed order, so an error with
                // both the untrusted and expired flags shows two rows.
                if (error.hasError(SslError.SSL_UNTRUSTED)) {
                    addError(factory, placeholderLL, R.string.ssl_untrusted);
                }
                if (error.hasError(SslError.SSL_IDMISMATCH)) {
                    addError(factory, placeholderLL, R.string.ssl_mismatch);
                }
                if (error.hasError(SslError.SSL_EXPIRED)) {
                    addError(factory, placeholderLL, R.string.ssl_expired);
                }
                if (error.hasError(SslError.SSL_NOTYETVALID)) {
                    addError(factory, placeholderLL, R.string.ssl_not_yet_valid);
                }
                if (error.hasError(SslError.SSL_DATE_INVALID)) {
                    addError(factory, placeholderLL, R.string.ssl_date_invalid);
                }
                if (error.hasError(SslError.SSL_INVALID)) {
                    addError(factory, placeholderLL, R.string.ssl_invalid);
                }
                // No child yet means none of the checked flags was set, so one generic
                // unknown-error row is shown and the list is never empty.
                if (placeholderLL.getChildCount() == 0) {
                    addError(factory, placeholderLL, R.string.ssl_unknown);
                }
            }

            return certificateView;
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    private View createViewInternalForAndroidP(SslCertificate cert, SslError error) {
        try {
            SslCertificate sslCert = cert;
            Resources resources = mContext.getResources();
            // Labels are framework strings found by name; getIdentifier returns 0 for a missing
            // name, getString(0) then throws, and the catch returns null for the whole view.
            String PACKAGE_NAME = "android";
            int issued_to_id = resources.getIdentifier("issued_to", "string", PACKAGE_NAME);
            int common_name_id = resources.getIdentifier("common_name", "string", PACKAGE_NAME);
            int org_name_id = resources.getIdentifier("org_name", "string", PACKAGE_NAME);
            int org_unit_id = resources.getIdentifier("org_unit", "string", PACKAGE_NAME);

            int issued_by_id = resources.getIdentifier("issued_by", "string", PACKAGE_NAME);

            int validity_period_id = resources.getIdentifier("validity_period", "string", PACKAGE_NAME);
            int issued_on_id = resources.getIdentifier("issued_on", "string", PACKAGE_NAME);
            int expires_on_id = resources.getIdentifier("expires_on", "string", PACKAGE_NAME);

            int serial_number_id = resources.getIdentifier("serial_number", "string", PACKAGE_NAME);
            int fingerprints_id = resources.getIdentifier("fingerprints", "string", PACKAGE_NAME);
            int sha256_fingerprint_id = resources.getIdentifier("sha256_fingerprint", "string", PACKAGE_NAME);
            int sha1_fingerprint_id = resources.getIdentifier("sha1_fingerprint", "string", PACKAGE_NAME);



            LinearLayout general = new LinearLayout(mContext);
            general.setOrientation(LinearLayout.VERTICAL);

            addSectionTitle(general, resources.getString(issued_to_id));
            // addItem drops null or empty values, so a missing name part produces neither label
            // nor value.
            addItem(general, resources.getString(common_name_id), sslCert.getIssuedTo().getCName());
            addItem(general, resources.getString(org_name_id), sslCert.getIssuedTo().getOName());
            addItem(general, resources.getString(org_unit_id), sslCert.getIssuedTo().getUName());

            // The saved state holds the encoded certificate under "x509-certificate"; if it is
            // missing, x509Certificate stays null and the serial number and fingerprint rows are
            // left out.
            Bundle bundle = SslCertificate.saveState(sslCert);
            byte[] bytes = bundle != null ? bundle.getByteArray("x509-certificate") : null;
            X509Certificate x509Certificate = bytes == null ? null : (X509Certificate) CertificateFactory
                    .getInstance(X_509)
                    .generateCertificate(new ByteArrayInputStream(bytes));

            if (x509Certificate != null) {
                // BigInteger.toByteArray gives two's complement with a possible leading zero byte,
                // so serial 255 becomes {0x00, 0xFF} and is shown as "00:FF".
                addItem(general, resources.getString(serial_number_id), formatBytes(
                        x509Certificate.getSerialNumber().toByteArray(),':'));
            }


            // Issuer group
            addSectionTitle(general, resources.getString(issued_by_id));
            addItem(general, resources.getString(common_name_id), sslCert.getIssuedBy().getCName());
            addItem(general, resources.getString(org_name_id), sslCert.getIssuedBy().getOName());
            addItem(general, resources.getString(org_unit_id), sslCert.getIssuedBy().getUName());

            // Validity group
            addSectionTitle(general, resources.getString(validity_period_id));
            // Medium date style in the default locale, so only the date is shown, with no time.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            addItem(general, resources.getString(issued_on_id), dateFormat.format(sslCert.getValidNotBeforeDate()));
            addItem(general, resources.getString(expires_on_id), dateFormat.format(sslCert.getValidNotAfterDate()));

            // Fingerprint group
            if (x509Certificate != null) {
                addSectionTitle(general, resources.getString(fingerprints_id));
                // The algorithm name goes straight to MessageDigest.getInstance; if a provider
                // lacks it, getDigest returns "" and addItem leaves that row out.
                addItem(general, resources.getString(sha256_fingerprint_id),getDigest(x509Certificate, "SHA256"));
                addItem(general, resources.getString(sha1_fingerprint_id),getDigest(x509Certificate, "SHA1"));
            }



            ScrollView scrollView = new ScrollView(mContext);
            // The ScrollView gets the list as its only child, so a long certificate can be
            // scrolled.
            scrollView.addView(general);
            return scrollView;
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }


    private void addSectionTitle(LinearLayout layout, String groupTitle){
        // A section title is a label in capitals with no value under it.
        TextView textView = addLabel(layout, groupTitle);
        textView.setAllCaps(true);
    }
    private void addItem(LinearLayout layout, String label, String value) {
        // Null and empty values are skipped whole, so no label is left without a value.
        if (value == null || value.isEmpty()) {
            return;
        }
        addLabel(layout, label);
        addValue(layout, value);
    }

    /**
     * Returns the label so addSectionTitle can restyle it after it is added.
     */
    private TextView addLabel(LinearLayout layout, String text) {
        TextView labelView = new TextView(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            labelView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        labelView.setPadding(mPadding, mPadding / 2, mPadding, 0);
        labelView.setText(text);
        labelView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The getColor overload that takes a theme needs API 23; a null theme resolves the color
        // without theme attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            labelView.setTextColor(mContext.getResources().getColor(R.color.certificate_view_text_color, null));
        } else {
            labelView.setTextColor(mContext.getResources().getColor(R.color.certificate_view_text_color));
        }
        layout.addView(labelView);
        return labelView;
    }

    private void addValue(LinearLayout layout, String text) {
        TextView valueView = new TextView(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            valueView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        valueView.setText(text);
        valueView.setPadding(mPadding, 0, mPadding, mPadding / 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            valueView.setTextColor(mContext.getResources().getColor(R.color.certificate_view_text_color, null));
        } else {
            valueView.setTextColor(mContext.getResources().getColor(R.color.certificate_view_text_color));
        }
        layout.addView(valueView);
    }

    private void addError(LayoutInflater factory, LinearLayout parent, int errorId) {
        // attachToRoot false makes inflate return the TextView itself while still using parent for
        // its layout parameters; it is added explicitly below.
        TextView warningLabel = (TextView) factory.inflate(R.layout.ssl_warning, parent, false);
        warningLabel.setText(errorId);
        parent.addView(warningLabel);
    }

    /**
     * Each byte becomes two uppercase hex digits, with conn between bytes but not after the last;
     * {0x0A, 0xFF} with ':' gives "0A:FF", and an empty array gives "".
     */
    private static String formatBytes(byte[] bytes,char conn) {
        StringBuilder buff = new StringBuilder();
        for (int i = 0; i < bytes.length; ++i) {
            buff.append(String.format("%02X", bytes[i]));
            if (i != bytes.length - 1) {
                buff.append(conn);
            }
        }
        return buff.toString();
    }


    /**
     * Return the certificate fingerprint for the given digest algorithm
     */
    private String getDigest(X509Certificate mCert, String algorithm) {
        // A null certificate gives "", which makes addItem leave the row out.
        if (mCert == null) {
            return "";
        }

        try {
            // The digest is taken over the full DER encoding of the certificate, and its bytes are
            // joined with spaces.
            byte[] encCertInfo = mCert.getEncoded();
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return formatBytes(digest.digest(encCertInfo),' ');
        } catch (CertificateEncodingException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
