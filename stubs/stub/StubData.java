package stub;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in data of the two servers the app calls (the collection service and Param's SMS
 * service): members, virtual POS entries and Param wallets seeded from seed.txt beside this file,
 * and what a run adds to them (payments, applications, SMS and e-mails sent). Both stand-in servers
 * share one instance, in memory only.
 */
public class StubData {

    /** A member of the collection service: the merchant who logs in with card and password. */
    public static class Member {
        public String card, password, name, gsm, email, applied, active, transferCard, iban, bankTransfer, installment,
                commissionPayer, paymentTypes, minAmount, defaultPos, singleRate, title, language, website, contact;

        public String maskedCard() {
            return card.substring(0, 4) + "********" + card.substring(12);
        }
    }

    /** A virtual POS: its installment counts and their commission rates. */
    public static class Pos {
        public String id, logo, smallLogo, km, extraInstallments;
        public boolean listed;
        public final Map<Integer, Double> rates = new LinkedHashMap<>();
    }

    /** A payment taken for a member; a receipt once it is paid. */
    public static class Payment {
        public String id, receiptNo, date, payerName, payerGsm, paymentType, description, posId, installments, message;
        public double amount, commission, collected;
        public Member member;
        /** 0 waiting for the 3-D page, 1 paid, 2 refused. */
        public int status;
    }

    public final Map<String, Member> members = new LinkedHashMap<>();
    public final Map<String, Pos> pos = new LinkedHashMap<>();
    public final Map<String, Double> wallets = new LinkedHashMap<>();
    public final Map<String, Payment> payments = new LinkedHashMap<>();
    public final List<String[]> applications = new ArrayList<>();
    /** Messages sent to a phone, each as {GSM, text}. */
    public final List<String[]> sms = new ArrayList<>();
    /** Receipts mailed, each as {e-mail, receipt no}. */
    public final List<String[]> mails = new ArrayList<>();
    public String currentVersion, callCentre;
    /** Tokens Token_Olustur gave out, and the CLIENT_TOKEN header of the last request. */
    public final List<String> tokens = new ArrayList<>();
    public String lastClientToken;
    public final List<String> blockedVersions = new ArrayList<>();
    private int nextTransaction = 5000001, nextReceipt = 100001;

    public static StubData load() {
        Properties seed = new Properties();
        try (InputStreamReader in = new InputStreamReader(StubData.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8)) {
            seed.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("seed.txt", e);
        }
        StubData data = new StubData();
        data.currentVersion = seed.getProperty("version.current");
        data.blockedVersions.addAll(Arrays.asList(seed.getProperty("version.blocked", "").split(",")));
        data.callCentre = seed.getProperty("callcentre");
        for (int i = 1; seed.containsKey("member." + i); i++) {
            String[] f = seed.getProperty("member." + i).split("\\|", -1);
            Member m = new Member();
            m.card = f[0]; m.password = f[1]; m.name = f[2]; m.gsm = f[3]; m.email = f[4]; m.applied = f[5]; m.active = f[6];
            m.transferCard = f[7]; m.iban = f[8]; m.bankTransfer = f[9]; m.installment = f[10]; m.commissionPayer = f[11];
            m.paymentTypes = f[12]; m.minAmount = f[13]; m.defaultPos = f[14]; m.singleRate = f[15]; m.title = f[16];
            m.language = f[17]; m.website = f[18]; m.contact = f[19];
            data.members.put(m.card, m);
        }
        for (int i = 1; seed.containsKey("pos." + i); i++) {
            String[] f = seed.getProperty("pos." + i).split("\\|", -1);
            Pos p = new Pos();
            p.id = f[0]; p.listed = f[1].equals("1"); p.logo = f[2]; p.smallLogo = f[3]; p.km = f[4]; p.extraInstallments = f[5];
            for (String rate : f[6].split(",")) {
                String[] r = rate.split(":");
                p.rates.put(Integer.valueOf(r[0]), Double.valueOf(r[1]));
            }
            data.pos.put(p.id, p);
        }
        for (int i = 1; seed.containsKey("wallet." + i); i++) {
            String[] f = seed.getProperty("wallet." + i).split("\\|");
            data.wallets.put(f[0], Double.valueOf(f[1]));
        }
        return data;
    }

    public synchronized Member memberByTransferCard(String transferCard) {
        for (Member m : members.values()) {
            if (m.transferCard.equals(transferCard)) {
                return m;
            }
        }
        return null;
    }

    public synchronized Payment newPayment(Member member) {
        Payment p = new Payment();
        p.id = String.valueOf(nextTransaction++);
        p.member = member;
        payments.put(p.id, p);
        return p;
    }

    /** Marks a payment paid and gives it the next receipt number. */
    public synchronized void pay(Payment p, String date) {
        p.status = 1;
        p.date = date;
        p.receiptNo = String.valueOf(nextReceipt++);
    }

    public synchronized Payment receipt(String card, String receiptNo) {
        for (Payment p : payments.values()) {
            if (p.status == 1 && p.receiptNo.equals(receiptNo) && p.member.card.equals(card)) {
                return p;
            }
        }
        return null;
    }

    /** Records a text message sent to a phone and prints it, as the phone would show it. */
    public synchronized void sendSms(String gsm, String text) {
        sms.add(new String[]{gsm, text});
        System.out.println("SMS to " + gsm + ": " + text);
    }

    /** The last message sent to this phone, or null. */
    public synchronized String lastSms(String gsm) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i)[0].equals(gsm)) {
                return sms.get(i)[1];
            }
        }
        return null;
    }

    public static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
