/*
 * Exposes each remote SOAP operation as a Java method that fills a shared pair of name and value
 * lists, points the one SoapClient at the operation, sends, and hands the reply bytes to the
 * matching XmlParser method. The constructor installs a four-field security header once, and every
 * later request carries it unchanged. The lists are emptied only inside send(), so each method
 * must add names and values in the same order and count before calling it. If send() fails it
 * returns null, and the following getBytes() throws NullPointerException to the caller before any
 * parser fallback applies.
 */
package com.evbevik.turuncu.tahsilat.soap2;

import com.evbevik.turuncu.tahsilat.helper.SessionStore;
import com.evbevik.turuncu.tahsilat.response.XmlParser;
import com.evbevik.turuncu.tahsilat.model.BillingInfo;
import com.evbevik.turuncu.tahsilat.model.MerchantInfo;
import com.evbevik.turuncu.tahsilat.model.ParamResponse;
import com.evbevik.turuncu.tahsilat.model.ReceiptSummary;
import com.evbevik.turuncu.tahsilat.model.ResultData;
import com.evbevik.turuncu.tahsilat.model.ResultList;
import com.evbevik.turuncu.tahsilat.model.ResultStatus;
import com.evbevik.turuncu.tahsilat.model.Wrapper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * The client and lists belong to the instance, so two instances can run calls independently, while
 * two overlapping calls on one instance would mix their parameters.
 */
public class TahsilatService
{
    /**
     * The first argument is the XML namespace used for both the security header element and the
     * operation element. Each SOAPAction below is this namespace followed by the operation name.
     * The empty action and method given here are overwritten by every call before send(). The
     * endpoint is the system property tahsilat.url when it is set.
     */
    private SoapClient soapClient = new SoapClient("https://service.example/", System.getProperty("tahsilat.url", "https://ws.service.example/mobile.xml/service.asmx"), "", "");
    /**
     * Handed to soapClient by reference on every call; send() builds from them and then clears
     * both, so the next method starts appending to empty lists.
     */
    private ArrayList<String> paramNames = new ArrayList<>();
    private ArrayList<String> paramValues = new ArrayList<>();

    /**
     * The security header is built only here; its CLIENT_TOKEN value is whatever SessionStore held
     * when this constructor ran, and a token stored later reaches the header only through a new
     * TahsilatService.
     */
    public TahsilatService ()
    {
        soapClient.setHeaderName("ServiceSecuritySoapHeader");
        soapClient.setHeaderNames(securityHeaderNames());
        soapClient.setHeaderValues(securityHeaderValues());
    }
    /**
     * Paired by position with securityHeaderValues, so CLIENT_TOKEN at index 3 matches the session
     * token added fourth there; reordering one list without the other mislabels the fields.
     */
    private ArrayList<String> securityHeaderNames()
    {
        ArrayList<String> names = new ArrayList<>();
        names.add("CLIENT_CODE");
        names.add("CLIENT_USERNAME");
        names.add("CLIENT_PASSWORD");
        names.add("CLIENT_TOKEN");
        return names;
    }
    private ArrayList<String> securityHeaderValues()
    {
        ArrayList<String> values = new ArrayList<>();
        values.add("YOUR_CLIENT_CODE");
        values.add("Android");
        values.add("YOUR_CLIENT_PASSWORD");
        values.add(SessionStore.getInstance().getTokenState());
        return values;
    }
    /**
     * Sends fourteen parameters: the thirteen arguments in order, then Uygulama_Tip fixed to
     * Android. Argument k lines up with name k; for example, the ninth argument, transferCardNo,
     * goes into Kart_No_Aktarim.
     */
    public String updateSettings(String secureCardNo, String type, String companyTitle, String gsm, String email, String language, String website, String contact, String transferCardNo, String bankIban, String bankTransfer, String installment, String commissionPayer)
    {
        soapClient.setMethodName("Tahsilat_Ayarlar_Guncelle");
        soapClient.setSoapAction("https://service.example/Tahsilat_Ayarlar_Guncelle");
        paramNames.add("Kart_No"); paramNames.add("Ayar_Tip"); paramNames.add("Isyeri_Unvan"); paramNames.add("GSM"); paramNames.add("E_Posta"); paramNames.add("Dil"); paramNames.add("Web_Site");
        paramNames.add("Iletisim"); paramNames.add("Kart_No_Aktarim"); paramNames.add("Banka_IBAN"); paramNames.add("Banka_Aktarim"); paramNames.add("Taksit"); paramNames.add("Komisyon_Odeyen");
        paramNames.add("Uygulama_Tip");
        paramValues.add(secureCardNo); paramValues.add(type); paramValues.add(companyTitle); paramValues.add(gsm); paramValues.add(email); paramValues.add(language); paramValues.add(website); paramValues.add(contact); paramValues.add(transferCardNo);
        paramValues.add(bankIban); paramValues.add(bankTransfer); paramValues.add(installment); paramValues.add(commissionPayer); paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        // getBytes() re-encodes the reply text with the platform default charset, and the parser
        // then takes its encoding from the XML declaration inside it.
        return XmlParser.parseUpdate(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    /**
     * Unlike most operations here, sends no Uygulama_Tip; the four values follow the argument
     * order, and the parser's fallback gives a non-null ResultStatus when the reply does not
     * parse.
     */
    public ResultStatus submitApplication(String firstName, String lastName, String gsm, String email)
    {
        soapClient.setMethodName("ETS_Basvuru2");
        soapClient.setSoapAction("https://service.example/ETS_Basvuru2");
        paramNames.add("Kisi_Ad"); paramNames.add("Kisi_Soyad"); paramNames.add("GSM"); paramNames.add("EPosta");
        paramValues.add(firstName); paramValues.add(lastName); paramValues.add(gsm); paramValues.add(email);
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parseApplication(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    /**
     * receiptId is sent as Dekont_ID; parseMessage yields "" when the reply cannot be parsed.
     */
    public String sendReceiptEmail(String secureCardNo, String receiptId, String email)
    {
        soapClient.setMethodName("Dekont_EPosta_Gonder");
        soapClient.setSoapAction("https://service.example/Dekont_EPosta_Gonder");
        paramNames.add("Kart_No"); paramNames.add("Dekont_ID"); paramNames.add("E_Posta"); paramNames.add("Uygulama_Tip");
        paramValues.add(secureCardNo); paramValues.add(receiptId); paramValues.add(email); paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parseMessage(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    /**
     * The password goes into Sifre through escapeXml, so characters such as & or < travel as
     * entities and read back as the original text once the service parses the envelope.
     */
    public ParamResponse login(String secureCardNo, String secureCardPassword)
    {
        soapClient.setMethodName("Islem_Login2");
        soapClient.setSoapAction("https://service.example/Islem_Login2");
        paramNames.add("Kart_No"); paramNames.add("Sifre"); paramNames.add("Uygulama_Tip");
        paramValues.add(secureCardNo); paramValues.add(secureCardPassword); paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parseLogin(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    /**
     * Same operation as getAccountSettings; only Ayar_Tip (Odeme here, Tahsilat there) and the
     * parser differ.
     */
    public BillingInfo getPaymentSettings(String secureCardNo)
    {
        soapClient.setMethodName("Tahsilat_Ayarlar"); soapClient.setSoapAction("https://service.example/Tahsilat_Ayarlar");
        paramNames.add("Kart_No"); paramNames.add("Ayar_Tip"); paramNames.add("Uygulama_Tip");
        paramValues.add(secureCardNo); paramValues.add("Odeme"); paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parseSettings(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    /**
     * receiptNo is sent as Dekont_No; null also comes back when the reply does not parse.
     */
    public ResultData getReceipt(String secureCardNo, String receiptNo)
    {
        soapClient.setMethodName("Dekont_Bilgisi");
        soapClient.setSoapAction("https://service.example/Dekont_Bilgisi");
        paramNames.add("Kart_No"); paramNames.add("Dekont_No"); paramNames.add("Uygulama_Tip");
        paramValues.add(secureCardNo); paramValues.add(receiptNo); paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parseReceipt(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    // ETS_Pre_Islem_Odeme
    // KK_Sahibi              card holder name
    public String preAuthPayment(String posId, String transferCardNo, String cardHolder, String cardNo, String cardMonth, String cardYear,
            String securityCodeCVC, String payerName, String payerGSM, String paymentType, String description,
            String amount, String extraInstallments, String commissionPayer, String commissionRate,
            String commissionAmount, String installmentCount, String collectedAmount, String ipAddress
    ) {
        // Twenty parameters: the nineteen arguments in declaration order, then Uygulama_Tip. Names
        // are added three or four per line while values go one per line, so check both lists
        // together when inserting a field.
        soapClient.setMethodName("ETS_Pre_Islem_Odeme"); soapClient.setSoapAction("https://service.example/ETS_Pre_Islem_Odeme");
        paramNames.add("SanalPOS_ID"); paramNames.add("AkilliKart_No_Aktarim"); paramNames.add("KK_Sahibi"); paramNames.add("KK_No");
        paramNames.add("KK_SK_Ay"); paramNames.add("KK_SK_Yil"); paramNames.add("KK_CVC"); paramNames.add("Odeme_Yapan_AdSoyad");
        paramNames.add("Odeme_Yapan_GSM"); paramNames.add("Odeme_Yapan_OdemeTip"); paramNames.add("Odeme_Yapan_Odeme_Aciklama");
        paramNames.add("Odeme_Yapan_Tutar"); paramNames.add("Arti_Taksit"); paramNames.add("Komisyon_Odeyen");
        paramNames.add("Komisyon_Oran"); paramNames.add("Komisyon_Bedeli"); paramNames.add("SanalPOS_Taksit");
        paramNames.add("Tahsilat_Tutar"); paramNames.add("IP_Adr"); paramNames.add("Uygulama_Tip");
        // values
        paramValues.add(posId);
        // Second value, for AkilliKart_No_Aktarim; each later add keeps the position of its name
        // above, ending with Android for Uygulama_Tip at position 20.
        paramValues.add(transferCardNo);
        paramValues.add(cardHolder);
        paramValues.add(cardNo);
        paramValues.add(cardMonth);
        paramValues.add(cardYear);
        paramValues.add(securityCodeCVC);
        paramValues.add(payerName);
        paramValues.add(payerGSM);
        paramValues.add(paymentType);
        paramValues.add(description);
        paramValues.add(amount);
        paramValues.add(extraInstallments);
        paramValues.add(commissionPayer);
        paramValues.add(commissionRate);
        paramValues.add(commissionAmount);
        paramValues.add(installmentCount);
        paramValues.add(collectedAmount);
        paramValues.add(ipAddress);
        paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parsePreAuth(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    /**
     * Call only after the session card number is set; whatever SessionStore returns, even null, is
     * written into the request, where null becomes the text null.
     */
    public String queryTransactionStatus(String transactionId)
    {
        soapClient.setMethodName("ETS_Islem_Odeme_Sor");
        soapClient.setSoapAction("https://service.example/ETS_Islem_Odeme_Sor");
        paramNames.add("Kart_No"); paramNames.add("Islem_ID"); paramNames.add("Uygulama_Tip");
        // Kart_No is taken from the session card number here, not from an argument.
        paramValues.add(SessionStore.getInstance().getCardNumber()); paramValues.add(transactionId); paramValues.add("Android");

        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parseTransactionStatus(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    /**
     * Arguments arrive as (cardNo, amount) but the elements go out as Tutar then Kart_No, so the
     * values are added amount first. E.g. ("1234", "100") yields
     * <Tutar>100</Tutar><Kart_No>1234</Kart_No>.
     */
    public ResultList getInstallmentOptions(String cardNo, String amount)
    {
        soapClient.setMethodName("ETS_Taksit_Secenek");
        soapClient.setSoapAction("https://service.example/ETS_Taksit_Secenek");
        paramNames.add("Tutar"); paramNames.add("Kart_No"); paramNames.add("Uygulama_Tip");
        paramValues.add(amount); paramValues.add(cardNo); paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parseInstallments(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    /**
     * Sends the card number with the caller's IP address; parsePasswordReset returns "" when the
     * reply cannot be parsed.
     */
    public String resetPassword(String secureCardNo, String ipAddress)
    {
        soapClient.setMethodName("Sifremi_Unuttum");
        soapClient.setSoapAction("https://service.example/Sifremi_Unuttum");
        paramNames.add("Kart_No"); paramNames.add("IP_Adr"); paramNames.add("Uygulama_Tip");
        paramValues.add(secureCardNo); paramValues.add(ipAddress); paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parsePasswordReset(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    /**
     * Here Uygulama_Tip comes from the appType argument instead of the fixed Android, and Kod is
     * always ETS; the version is sent as text and nothing is compared on this side.
     */
    public String checkVersion(String version, String appType)
    {
        soapClient.setMethodName("Surum_Kontrol");
        soapClient.setSoapAction("https://service.example/Surum_Kontrol");
        paramNames.add("Surum"); paramNames.add("Uygulama_Tip"); paramNames.add("Kod");
        paramValues.add(version); paramValues.add(appType); paramValues.add("ETS");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parseVersion(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    /**
     * Ayar_Tip Tahsilat selects this variant of Tahsilat_Ayarlar; the reply goes to
     * parseAccountSettings, giving MerchantInfo or null.
     */
    public MerchantInfo getAccountSettings(String secureCardNo)
    {
        soapClient.setMethodName("Tahsilat_Ayarlar"); soapClient.setSoapAction("https://service.example/Tahsilat_Ayarlar");
        paramNames.add("Kart_No"); paramNames.add("Ayar_Tip"); paramNames.add("Uygulama_Tip");
        paramValues.add(secureCardNo); paramValues.add("Tahsilat"); paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parseAccountSettings(new ByteArrayInputStream(soapResponse.getBytes()));

    }
    /**
     * The dates are sent as the strings given, with no check or formatting here.
     */
    public ReceiptSummary getTransactionList(String secureCardNo, String startDate, String endDate)
    {
        soapClient.setMethodName("Tahsilat_Listesi"); soapClient.setSoapAction("https://service.example/Tahsilat_Listesi");
        paramNames.add("Kart_No"); paramNames.add("Tarih_Bas"); paramNames.add("Tarih_Bit"); paramNames.add("Uygulama_Tip");
        paramValues.add(secureCardNo); paramValues.add(startDate); paramValues.add(endDate); paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return  XmlParser.parseTransactionList(new ByteArrayInputStream(soapResponse.getBytes()));

    }
    /**
     * Sends deviceId as Device_ID along with the card number; parsePersonInfo returns a Wrapper or
     * null.
     */
    public Wrapper getPersonInfo(String secureCardNo, String deviceId)
    {
        soapClient.setMethodName("Kisi_Bilgi"); soapClient.setSoapAction("https://service.example/Kisi_Bilgi");
        paramNames.add("Kart_No"); paramNames.add("Device_ID"); paramNames.add("Uygulama_Tip");
        paramValues.add(secureCardNo); paramValues.add(deviceId); paramValues.add("Android");
        soapClient.setParams(paramNames, paramValues);
        String soapResponse = soapClient.send();
        return XmlParser.parsePersonInfo(new ByteArrayInputStream(soapResponse.getBytes()));
    }
    public String requestToken()
    {
        soapClient.setMethodName("Token_Olustur"); soapClient.setSoapAction("https://service.example/Token_Olustur");
        soapClient.setParams(paramNames, paramValues);      // this will let service call without params
        String soapResponse = soapClient.send();
        return XmlParser.parseToken(new ByteArrayInputStream(soapResponse.getBytes()));
    }
}
