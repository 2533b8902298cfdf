/*
 * Turns SOAP reply XML, read from a byte stream, into the app's model objects or strings. Every
 * public method runs the same steps: it creates a fresh SAX parser, installs the shared resolver
 * that maps each external entity to empty content, hands the stream to its own newly built
 * handler, and after the parse returns whatever that handler's getter yields. Nothing is kept
 * between calls, so the methods can be called in any order. Any exception during setup or parsing
 * is logged and swallowed, and the method returns its starting value instead of throwing.
 */
package com.evbevik.turuncu.tahsilat.response;

import com.evbevik.turuncu.tahsilat.helper.DebugLog;
import com.evbevik.turuncu.tahsilat.model.BillingInfo;
import com.evbevik.turuncu.tahsilat.model.MerchantInfo;
import com.evbevik.turuncu.tahsilat.model.ParamResponse;
import com.evbevik.turuncu.tahsilat.model.ReceiptSummary;
import com.evbevik.turuncu.tahsilat.model.ResultData;
import com.evbevik.turuncu.tahsilat.model.ResultList;
import com.evbevik.turuncu.tahsilat.model.ResultStatus;
import com.evbevik.turuncu.tahsilat.model.Wrapper;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds only static methods, and each operation method of TahsilatService passes its reply bytes
 * to exactly one of them, a different one per operation.
 */
public class XmlParser
{
    // keeps the parsers from loading external entities
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver()
    {
        @Override
        public InputSource resolveEntity(String publicId, String systemId)
        {
            // An empty StringReader is a valid entity body of zero characters; returning null here
            // would instead let the parser open the systemId itself.
            return new InputSource(new StringReader(""));
        }
    };

    /**
     * Called by TahsilatService.getReceipt with the Dekont_Bilgisi reply; null comes back when the
     * parser cannot be created or the XML does not parse, so callers check before use.
     */
    public static ResultData parseReceipt (InputStream is)
    {
        ResultData data = null;
        try
        {
            // A new factory and parser on each call means concurrent calls never share a SAX
            // parser, which is not built to be shared between threads.
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            DekontHandler dekontHandler = new DekontHandler();
            xr.setContentHandler(dekontHandler);
            // The InputSource wraps raw bytes with no encoding set, so the parser takes the
            // character set from the document's own XML declaration or byte-order mark.
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            // Reached only when parse() returns normally; a handler left half-filled by an
            // exception is dropped and the null above is returned.
            data = dekontHandler.getReceipt();
        }
        catch (Exception e)
        {
            // Every parse method logs this same text, and the exception is neither included nor
            // rethrown.
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }
    /**
     * Reads the Dekont_EPosta_Gonder reply from sendReceiptEmail; it starts from the empty string,
     * so a failure yields "" rather than null.
     */
    public static String parseMessage (InputStream is)
    {
        String data = "";
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            DekontEmailHandler dekontHandler = new DekontEmailHandler();
            xr.setContentHandler(dekontHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = dekontHandler.getResult();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }
    /**
     * Reads the Islem_Login2 reply from TahsilatService.login; any parse failure leaves null.
     */
    public static ParamResponse parseLogin (InputStream is)
    {
        ParamResponse data = null;
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            UserInfoHandler userInfoHandler = new UserInfoHandler();
            xr.setContentHandler(userInfoHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = userInfoHandler.getUserInfo();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }
    /**
     * Reads the ETS_Taksit_Secenek reply from getInstallmentOptions; a failed parse leaves null.
     */
    public static ResultList parseInstallments (InputStream is)
    {
        ResultList data = null;
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            PosOptionsHandler posOptionsHandler = new PosOptionsHandler();
            xr.setContentHandler(posOptionsHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = posOptionsHandler.getPosOptions();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }

    /**
     * Reads the ETS_Pre_Islem_Odeme reply from preAuthPayment; any failure returns "".
     */
    public static String parsePreAuth(InputStream is)
    {
        String data = "";
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            PrePaymentHandler paymentPreHandler = new PrePaymentHandler();
            xr.setContentHandler(paymentPreHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = paymentPreHandler.getResult();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }

    /**
     * Used by getPaymentSettings (Ayar_Tip Odeme); parseAccountSettings reads the same
     * Tahsilat_Ayarlar operation with a different handler. Null on failure.
     */
    public static BillingInfo parseSettings(InputStream is)
    {
        BillingInfo info = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            TransferInfoHandler infoHandler = new TransferInfoHandler();
            xr.setContentHandler(infoHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            info = infoHandler.getTransferInfo();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return info;
    }

    /**
     * Reads the ETS_Islem_Odeme_Sor reply from queryTransactionStatus; "" on failure.
     */
    public static String parseTransactionStatus(InputStream is)
    {
        String data = "";
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            PaymentQueryHandler queryHandler = new PaymentQueryHandler();
            xr.setContentHandler(queryHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = queryHandler.getResult();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }

    /**
     * Reads the Sifremi_Unuttum reply from resetPassword; "" on failure.
     */
    public static String parsePasswordReset (InputStream is)
    {
        String data = "";
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            PasswordResetHandler infoHandler = new PasswordResetHandler();
            xr.setContentHandler(infoHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = infoHandler.getResult();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }

    /**
     * Unlike the other object-returning methods, this one starts from a new ResultStatus instead
     * of null, so submitApplication gets a non-null object when parsing fails; the getter's result
     * replaces it only after a successful parse.
     */
    public static ResultStatus parseApplication(InputStream is)
    {
        ResultStatus data = new ResultStatus();
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            ResultHandler resultHandler = new ResultHandler();
            xr.setContentHandler(resultHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = resultHandler.getResultStatus();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }

    /**
     * Reads the Surum_Kontrol reply from checkVersion; "" on failure.
     */
    public static String parseVersion(InputStream is)
    {
        String data = "";
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            VersionCheckHandler versionHandler = new VersionCheckHandler();
            xr.setContentHandler(versionHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = versionHandler.getResult();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }

    /**
     * Used by getAccountSettings (Ayar_Tip Tahsilat); null on failure.
     */
    public static MerchantInfo parseAccountSettings(InputStream is)
    {
        MerchantInfo info = null;
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            MerchantInfoHandler infoHandler = new MerchantInfoHandler();
            xr.setContentHandler(infoHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            info = infoHandler.getMerchantInfo();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return info;
    }

    /**
     * Reads the Tahsilat_Ayarlar_Guncelle reply from updateSettings; "" on failure.
     */
    public static String parseUpdate(InputStream is)
    {
        String data = "";
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            SettingsUpdateHandler updateHandler = new SettingsUpdateHandler();
            xr.setContentHandler(updateHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = updateHandler.getResult();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }

    /**
     * Reads the Tahsilat_Listesi reply from getTransactionList; null on failure.
     */
    public static ReceiptSummary parseTransactionList(InputStream is)
    {
        ReceiptSummary summary = null;
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            ReceiptSummaryHandler summaryHandler = new ReceiptSummaryHandler();
            xr.setContentHandler(summaryHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            summary = summaryHandler.getReceiptSummary();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return summary;
    }

    /**
     * Reads the Kisi_Bilgi reply from getPersonInfo and returns the handler's Wrapper, or null on
     * failure.
     */
    public static Wrapper parsePersonInfo(InputStream is)
    {
        Wrapper data = null;
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            DeviceInfoHandler infoHandler = new DeviceInfoHandler();
            xr.setContentHandler(infoHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = infoHandler.getDeviceInfo();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }

    /**
     * Reads the Token_Olustur reply from requestToken; "" on failure.
     */
    public static String parseToken(InputStream is)
    {
        String data = "";
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            xr.setEntityResolver(NO_EXTERNAL_ENTITIES);
            TokenHandler tokenHandler = new TokenHandler();
            xr.setContentHandler(tokenHandler);
            InputSource inputSource = new InputSource(is);
            xr.parse(inputSource);
            data = tokenHandler.getResult();
        }
        catch (Exception e)
        {
            DebugLog.debug("XmlParser: parse() failed");
        }
        return data;
    }
}
