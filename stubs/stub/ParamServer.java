package stub;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Param's SMS and token service (soap/ParamService's endpoint, SOAPAction
 * https://param.com.tr/&lt;Operation&gt;). It answers with JSON text, as GirisActivity reads it.
 * SMS_Gonder sends a new 6-digit code to the member's phone (kept in StubData and printed) and
 * SMS_Dogrulama3 checks it once. Start it in-process with new ParamServer(data, 0).start(), or on
 * its own with its main.
 */
public class ParamServer extends SoapServer {

    private final SecureRandom random = new SecureRandom();
    /** Approval id to {card, code} of each code sent and not yet used. */
    private final Map<String, String[]> approvals = new HashMap<>();
    private int nextApproval = 7001;

    public ParamServer(StubData data, int port) throws IOException {
        super(data, port);
    }

    /** Starts the server on the port given (8082 without one) with the seed data. */
    public static void main(String[] args) throws IOException {
        ParamServer server = new ParamServer(StubData.load(), args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        server.start();
        System.out.println("Param service stand-in: " + server.url("/service_param.asmx"));
    }

    @Override
    protected synchronized String answer(String op, Map<String, String> f) {
        switch (op) {
            case "PARAM_Token_Olustur":
                return "{\"Sonuc\":\"1\",\"Sonuc_Str\":\"" + UUID.randomUUID() + "\"}";
            case "SMS_Gonder":
                StubData.Member m = data.members.get(f.get("Kart_No"));
                if (m == null) {
                    return "[{\"Sonuc\":\"-1\",\"Durum_Str\":\"Kart bilgisi bulunamadı.\",\"Onay_No\":\"0\"}]";
                }
                if (!m.gsm.equals(f.get("GSM_No"))) {
                    return "[{\"Sonuc\":\"-2\",\"Durum_Str\":\"GSM numarası karta kayıtlı değil.\",\"Onay_No\":\"0\"}]";
                }
                String code = String.format("%06d", random.nextInt(1000000));
                String approval = String.valueOf(nextApproval++);
                approvals.put(approval, new String[]{m.card, code});
                data.sendSms(m.gsm, f.get("Aciklama") + " KOD:" + code);
                return "[{\"Sonuc\":\"1\",\"Durum_Str\":\"SMS gönderildi.\",\"Onay_No\":\"" + approval + "\"}]";
            case "SMS_Dogrulama3":
                String[] sent = approvals.get(f.get("SMS_Onay_No"));
                if (sent == null || !sent[0].equals(f.get("Kart_No")) || !sent[1].equals(f.get("SMS_Onay_Kod"))) {
                    return "{\"Sonuc\":\"0\",\"Sonuc_Str\":\"SMS doğrulama kodu hatalı.\"}";
                }
                approvals.remove(f.get("SMS_Onay_No"));
                return "{\"Sonuc\":\"1\",\"Sonuc_Str\":\"SMS doğrulandı.\"}";
            default:
                throw new IllegalArgumentException("unknown operation " + op);
        }
    }
}
