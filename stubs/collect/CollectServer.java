// Stand-in for the collect server: POST /upload takes the multipart file, checks sign against
// the ak and ts headers, and saves the file part under its filename in a folder.
package collect;

import com.sun.net.httpserver.HttpServer;
import com.umeng.commonsdk.utils.UMUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CollectServer {
    public static HttpServer start(int port, File dir) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upload", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            int code = 403;
            try {
                String ak = ex.getRequestHeaders().getFirst("ak"), ts = ex.getRequestHeaders().getFirst("ts");
                if (UMUtils.MD5(ak + "YOUR_SIGN_SECRET" + ts).equals(ex.getRequestHeaders().getFirst("sign"))) {
                    String s = new String(body, StandardCharsets.ISO_8859_1);
                    String boundary = ex.getRequestHeaders().getFirst("Content-Type").split("boundary=")[1];
                    Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(s);
                    m.find();
                    int from = s.indexOf("\r\n\r\n") + 4, to = s.lastIndexOf("\r\n--" + boundary);
                    Files.write(new File(dir, m.group(1)).toPath(), Arrays.copyOfRange(body, from, to));
                    code = 200;
                }
            } catch (Exception e) {
                code = 400;
            }
            ex.sendResponseHeaders(code, -1);
            ex.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
