package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the collection service (soap2/TahsilatService's endpoint, SOAPAction
 * https://service.example/&lt;Operation&gt;) and for the bank's 3-D page. It does the service's work
 * on StubData: login, settings, installment options, payments, receipts, the report.
 * Start it in-process with new TahsilatServer(data, 0).start(), or on its own with its main.
 */
public class TahsilatServer extends SoapServer {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    public TahsilatServer(StubData data, int port) throws IOException {
        super(data, port);
    }

    /** Starts the server on the port given (8081 without one) with the seed data. */
    public static void main(String[] args) throws IOException {
        TahsilatServer server = new TahsilatServer(StubData.load(), args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        server.start();
        System.out.println("Collection service stand-in: " + server.url("/service.asmx"));
    }

    @Override
    protected String answer(String op, Map<String, String> f) {
        StubData.Member m = data.members.get(f.get("Kart_No"));
        String result;
        synchronized (data) {
            data.lastClientToken = f.get("CLIENT_TOKEN");
        }
        switch (op) {
            case "Surum_Kontrol":
                String version = f.get("Surum");
                result = data.blockedVersions.contains(version) ? "2#Bu sürüm artık kullanılmamaktadır."
                        : version.equals(data.currentVersion) ? "1#Güncel sürüm" : "3#Lütfen uygulamanın yeni sürümünü yükleyiniz.";
                break;
            case "Token_Olustur":
                result = UUID.randomUUID().toString();
                synchronized (data) {
                    data.tokens.add(result);
                }
                break;
            case "Islem_Login2":
                result = login(m, f.get("Sifre"));
                break;
            case "Kisi_Bilgi":
                result = m == null ? "" : "<Kisi_GSM>" + m.gsm + "</Kisi_GSM>";
                break;
            case "Sifremi_Unuttum":
                if (m == null) {
                    result = "0#Kart bilgisi bulunamadı.";
                } else {
                    data.sendSms(m.gsm, "ETAHSILAT SIFRE:" + m.password);
                    result = "1#Şifreniz kayıtlı telefonunuza gönderilmiştir.";
                }
                break;
            case "ETS_Basvuru2":
                result = apply(f);
                break;
            case "Tahsilat_Ayarlar":
                result = settings(m, f.get("Ayar_Tip"));
                break;
            case "Tahsilat_Ayarlar_Guncelle":
                result = updateSettings(m, f);
                break;
            case "ETS_Taksit_Secenek":
                result = installments(f.get("Tutar"));
                break;
            case "ETS_Pre_Islem_Odeme":
                result = prePayment(f);
                break;
            case "ETS_Islem_Odeme_Sor":
                result = paymentStatus(m, f.get("Islem_ID"));
                break;
            case "Dekont_Bilgisi":
                result = receipt(data.receipt(f.get("Kart_No"), f.get("Dekont_No")));
                break;
            case "Dekont_EPosta_Gonder":
                StubData.Payment p = data.receipt(f.get("Kart_No"), f.get("Dekont_ID"));
                if (p == null) {
                    result = "0#Dekont bulunamadı.";
                } else {
                    synchronized (data) {
                        data.mails.add(new String[]{f.get("E_Posta"), p.receiptNo});
                    }
                    result = "1#Dekontunuz " + f.get("E_Posta") + " adresine gönderilmiştir.";
                }
                break;
            case "Tahsilat_Listesi":
                result = report(m, LocalDate.parse(f.get("Tarih_Bas"), DAY), LocalDate.parse(f.get("Tarih_Bit"), DAY));
                break;
            default:
                throw new IllegalArgumentException("unknown operation " + op);
        }
        boolean structured = result.startsWith("<");
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + op + "Response xmlns=\"https://service.example/\"><" + op + "Result>" + (structured ? result : xml(result))
                + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
    }

    private String login(StubData.Member m, String password) {
        if (m == null || !m.password.equals(password)) {
            return "<Sonuc>-1</Sonuc><Sonuc_Str>Kart numaranız veya şifreniz hatalı.</Sonuc_Str>";
        }
        return "<Sonuc>1</Sonuc><Sonuc_Str>Giriş başarılı.</Sonuc_Str>"
                + "<Uygulama_Aktif>" + m.active + "#" + (m.active.equals("1") ? "Uygulama aktif." : "Uygulamanız aktif değildir, çağrı merkezini arayınız.") + "</Uygulama_Aktif>"
                + "<Giris_Izni>" + m.applied + "#" + (m.applied.equals("1") ? "Giriş izni var." : "e-Tahsilat başvurunuz bulunmamaktadır.") + "</Giris_Izni>"
                + "<Kisi_AdSoyad>" + xml(m.name) + "</Kisi_AdSoyad><Kart_No>" + m.card + "</Kart_No><Kart_Tip>ETS</Kart_Tip>"
                + "<Kisi_Gsm>" + m.gsm + "</Kisi_Gsm><Kisi_EPosta>" + xml(m.email) + "</Kisi_EPosta>"
                + "<Diger_Kart_SanalPOS_ID>" + m.defaultPos + "</Diger_Kart_SanalPOS_ID><Diger_Kart_TekTaksit_Oran>" + m.singleRate + "</Diger_Kart_TekTaksit_Oran>"
                + "<ETS_Kart_No_Aktarim>" + m.transferCard + "</ETS_Kart_No_Aktarim><ETS_Odeme_Tip>" + xml(m.paymentTypes) + "</ETS_Odeme_Tip>"
                + "<ETS_Komisyon_Odeyen>" + m.commissionPayer + "</ETS_Komisyon_Odeyen><ETS_GUID>" + UUID.nameUUIDFromBytes(m.card.getBytes()) + "</ETS_GUID>"
                + "<Cagri_Merkezi>" + xml(data.callCentre) + "</Cagri_Merkezi><Min_TL_Yukleme>" + m.minAmount + "</Min_TL_Yukleme>"
                + "<Kart_No_Mask>" + m.maskedCard() + "</Kart_No_Mask>";
    }

    private String apply(Map<String, String> f) {
        String name = f.get("Kisi_Ad"), surname = f.get("Kisi_Soyad"), gsm = f.get("GSM"), email = f.get("EPosta");
        if (name.trim().isEmpty() || surname.trim().isEmpty() || !gsm.matches("\\d{10,}") || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "<Sonuc>0</Sonuc><Sonuc_Str>Başvuru bilgileriniz eksik veya hatalı.</Sonuc_Str>";
        }
        synchronized (data) {
            data.applications.add(new String[]{name, surname, gsm, email});
        }
        return "<Sonuc>1</Sonuc><Sonuc_Str>Başvurunuz alınmıştır, en kısa sürede sizinle iletişime geçilecektir.</Sonuc_Str>";
    }

    private String settings(StubData.Member m, String type) {
        if (m == null) {
            return "";
        }
        if (type.equals("Odeme")) {
            return "<Kart_No_Aktarim>" + m.transferCard + "</Kart_No_Aktarim><Banka_IBAN>" + m.iban + "</Banka_IBAN>"
                    + "<Banka_Aktarim>" + m.bankTransfer + "</Banka_Aktarim><Taksit>" + m.installment + "</Taksit>"
                    + "<Komisyon_Odeyen>" + m.commissionPayer + "</Komisyon_Odeyen>";
        }
        return "<Isyeri_Unvan>" + xml(m.title) + "</Isyeri_Unvan><GSM>" + m.gsm + "</GSM><E_Posta>" + xml(m.email) + "</E_Posta>"
                + "<Dil>" + xml(m.language) + "</Dil><Web_Site>" + xml(m.website) + "</Web_Site><Iletisim>" + m.contact + "</Iletisim>";
    }

    private String updateSettings(StubData.Member m, Map<String, String> f) {
        if (m == null) {
            return "0#Kart bilgisi bulunamadı.";
        }
        synchronized (data) {
            if (f.get("Ayar_Tip").equals("Odeme")) {
                if (!f.get("Kart_No_Aktarim").matches("\\d{16}")) {
                    return "0#Aktarım kart numarası 16 haneli olmalıdır.";
                }
                if (!f.get("Banka_IBAN").matches("TR\\d{24}")) {
                    return "0#IBAN numaranızı kontrol ediniz.";
                }
                m.transferCard = f.get("Kart_No_Aktarim");
                m.iban = f.get("Banka_IBAN");
                m.bankTransfer = f.get("Banka_Aktarim");
                m.installment = f.get("Taksit");
                m.commissionPayer = f.get("Komisyon_Odeyen");
            } else {
                if (!f.get("GSM").matches("\\d{10,}") || !f.get("E_Posta").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return "0#GSM numaranızı ve e-posta adresinizi kontrol ediniz.";
                }
                m.title = f.get("Isyeri_Unvan");
                m.gsm = f.get("GSM");
                m.email = f.get("E_Posta");
                m.language = f.get("Dil");
                m.website = f.get("Web_Site");
                m.contact = f.get("Iletisim");
            }
        }
        return "1#Ayarlarınız güncellenmiştir.";
    }

    /** One Temp per listed POS; each option is count#label#%rate#total#shown total#commission TL. */
    private String installments(String amountText) {
        double amount = Double.parseDouble(amountText);
        NumberFormat shown = NumberFormat.getCurrencyInstance(new Locale("tr", "TR"));
        StringBuilder out = new StringBuilder();
        for (StubData.Pos p : data.pos.values()) {
            if (!p.listed) {
                continue;
            }
            StringBuilder options = new StringBuilder();
            for (Map.Entry<Integer, Double> rate : p.rates.entrySet()) {
                double commission = Math.round(amount * rate.getValue()) / 100.0;
                double total = amount + commission;
                if (options.length() > 0) {
                    options.append("-");
                }
                options.append(rate.getKey()).append("#").append(rate.getKey() == 1 ? "Tek Çekim" : rate.getKey() + " Taksit")
                        .append("#%").append(StubData.money(rate.getValue())).append("#").append(StubData.money(total))
                        .append("#").append(shown.format(total)).append("#").append(StubData.money(commission)).append(" TL");
            }
            out.append("<Temp><SanalPOS_ID>").append(p.id).append("</SanalPOS_ID><Logo>").append(xml(p.logo)).append("</Logo>")
                    .append("<Taksitler>").append(xml(options.toString())).append("</Taksitler><Arti_Taksit_Str>").append(xml(p.extraInstallments))
                    .append("</Arti_Taksit_Str><Tutar>").append(StubData.money(amount)).append("</Tutar><Logo_Kucuk>").append(xml(p.smallLogo))
                    .append("</Logo_Kucuk><KM>").append(xml(p.km)).append("</KM></Temp>");
        }
        return out.toString();
    }

    private String prePayment(Map<String, String> f) {
        StubData.Pos pos = data.pos.get(f.get("SanalPOS_ID"));
        StubData.Member m = data.memberByTransferCard(f.get("AkilliKart_No_Aktarim"));
        double amount, commission, collected;
        try {
            amount = Double.parseDouble(f.get("Odeme_Yapan_Tutar"));
            commission = Double.parseDouble(f.get("Komisyon_Bedeli"));
            collected = Double.parseDouble(f.get("Tahsilat_Tutar"));
        } catch (RuntimeException e) {
            return "0#0#Tutar bilgisi hatalı.";
        }
        if (pos == null || m == null) {
            return "0#0#Üye işyeri veya sanal POS bulunamadı.";
        }
        if (!pos.rates.containsKey(Integer.valueOf(f.get("SanalPOS_Taksit")))) {
            return "0#0#Seçilen taksit bu sanal POS'ta yok.";
        }
        if (amount < Double.parseDouble(m.minAmount)) {
            return "0#0#Tutar en az " + m.minAmount + " TL olmalıdır.";
        }
        String card = f.get("KK_No");
        StubData.Payment p;
        synchronized (data) {
            if (pos.km.equals("Param")) {
                Double balance = data.wallets.get(card);
                if (balance == null) {
                    return "0#0#Param kartı bulunamadı.";
                }
                if (balance < collected) {
                    return "0#0#Param bakiyeniz yetersiz.";
                }
                data.wallets.put(card, balance - collected);
            } else {
                int year = LocalDate.now().getYear();
                if (f.get("KK_Sahibi").trim().isEmpty() || !luhn(card) || !f.get("KK_SK_Ay").matches("0[1-9]|1[0-2]")
                        || !f.get("KK_SK_Yil").matches("\\d{4}") || Integer.parseInt(f.get("KK_SK_Yil")) < year || !f.get("KK_CVC").matches("\\d{3}")) {
                    return "0#0#Kart bilgileriniz hatalı.";
                }
            }
            p = data.newPayment(m);
            p.payerName = f.get("Odeme_Yapan_AdSoyad");
            p.payerGsm = f.get("Odeme_Yapan_GSM");
            p.paymentType = f.get("Odeme_Yapan_OdemeTip");
            p.description = f.get("Odeme_Yapan_Odeme_Aciklama");
            p.posId = pos.id;
            p.installments = f.get("SanalPOS_Taksit");
            p.amount = amount;
            p.commission = commission;
            p.collected = collected;
            if (pos.km.equals("Param")) {
                data.pay(p, LocalDateTime.now().format(TIME));
                return "2#" + p.receiptNo + "#Ödemeniz Param hesabınızdan alınmıştır.";
            }
        }
        return "1#" + p.id + "#" + url("/3d?islem=" + p.id);
    }

    static boolean luhn(String card) {
        if (card == null || !card.matches("\\d{16}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 16; i++) {
            int d = card.charAt(15 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private String paymentStatus(StubData.Member m, String id) {
        StubData.Payment p = data.payments.get(id);
        if (p == null || m == null || p.member != m) {
            return "2#İşlem bulunamadı.";
        }
        synchronized (data) {
            return p.status == 0 ? "-1#İşleminiz devam ediyor."
                    : p.status == 1 ? "1#Ödemeniz başarıyla alınmıştır.#" + p.receiptNo : "2#" + p.message;
        }
    }

    private String receipt(StubData.Payment p) {
        if (p == null) {
            return "";
        }
        return "<Dekont_No>" + p.receiptNo + "</Dekont_No><Tarih>" + p.date + "</Tarih>"
                + "<Odeme_Alan_AdSoyad>" + xml(p.member.name) + "</Odeme_Alan_AdSoyad><Odeme_Yapan_AdSoyad>" + xml(p.payerName) + "</Odeme_Yapan_AdSoyad>"
                + "<Odeme_Yapan_Aciklama>" + xml(p.paymentType + " - " + p.description) + "</Odeme_Yapan_Aciklama>"
                + "<Tahsilat_Tutar>" + StubData.money(p.collected) + "</Tahsilat_Tutar><Komisyon_Tutar>" + StubData.money(p.commission)
                + "</Komisyon_Tutar><Odeme_Tutar>" + StubData.money(p.amount) + "</Odeme_Tutar>";
    }

    private String report(StubData.Member m, LocalDate from, LocalDate to) {
        StringBuilder out = new StringBuilder();
        synchronized (data) {
            for (StubData.Payment p : data.payments.values()) {
                if (p.status != 1 || p.member != m) {
                    continue;
                }
                LocalDate day = LocalDateTime.parse(p.date, TIME).toLocalDate();
                if (!day.isBefore(from) && !day.isAfter(to)) {
                    out.append("<Temp><Tarih>").append(p.date).append("</Tarih><Odenen_Tutar>").append(StubData.money(p.collected))
                            .append("</Odenen_Tutar><Dekont_ID>").append(p.receiptNo).append("</Dekont_ID></Temp>");
                }
            }
        }
        return out.toString();
    }

    /**
     * The bank's 3-D page at /3d?islem=&lt;id&gt;&amp;SID=&lt;id&gt;: a GET shows the card holder's form, and
     * its POST (onay=1 confirms, anything else refuses) settles the waiting payment.
     */
    @Override
    protected String page(HttpExchange exchange, String body) {
        if (!exchange.getRequestURI().getPath().equals("/3d")) {
            return null;
        }
        String id = exchange.getRequestURI().getQuery().replaceAll(".*islem=([0-9]+).*", "$1");
        StubData.Payment p = data.payments.get(id);
        if (p == null) {
            return "<html><body>İşlem bulunamadı.</body></html>";
        }
        synchronized (data) {
            if (exchange.getRequestMethod().equals("POST") && p.status == 0) {
                if (body.contains("onay=1")) {
                    data.pay(p, LocalDateTime.now().format(TIME));
                } else {
                    p.status = 2;
                    p.message = "3D doğrulama başarısız, ödeme alınamadı.";
                }
            }
            String state = p.status == 0 ? "Onay bekliyor" : p.status == 1 ? "Ödendi" : "Reddedildi";
            return "<html><body><p>3D Güvenli Ödeme: " + StubData.money(p.collected) + " TL (" + state + ")</p>"
                    + "<form method=\"post\"><button name=\"onay\" value=\"1\">Onayla</button><button name=\"onay\" value=\"0\">İptal</button></form></body></html>";
        }
    }
}
