// Stand-in for the payment gateway, which can't be had here. A billing service: whatever it is sent it answers
// unpaid, with a page that leads to ReturnUrl?RSPCODE=<code>&TXNID=<id>; it takes no card data and keeps no payment.
package standin;

import java.io.IOException;
import java.util.Map;

public class Gateway extends Http {
    private int txn;

    public void start() throws IOException {
        listen();
    }

    protected String responseCode() {
        return "05";
    }

    synchronized String answer(String name, Map<String, String> p) {
        String to = p.get("ReturnUrl") + "?RSPCODE=" + responseCode() + "&TXNID=" + ++txn;
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head>"
                + "<body><a href=\"" + to + "\">Back to the merchant</a></body></html>";
    }

    String type(String name) {
        return "text/html";
    }
}
