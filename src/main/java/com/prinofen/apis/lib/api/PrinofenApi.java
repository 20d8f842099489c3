/*
 * Wraps a set of HTTP calls to a messaging server: picture and SMS verification codes, adding a
 * buddy, subscribing, sending a message, fetching the contact list, and a token exchange followed
 * by an SSO lookup. Each public method builds a body, often XML containing the markers {tag},
 * {credential} or {domain}, then calls executeRequest or sendRequest. sendRequest fills the
 * markers with encrypted fragments, posts the body and reads the reply back into the Request. It
 * stores the reply bytes with setBody and the HTTP status text with setUrl, which callers read as
 * the result code. The ApiClient's SessionConfig supplies the host, keys and credentials, and
 * fetchSsoCredential writes new credentials back into it. The Request's sequence counter limits
 * retries.
 */
package com.prinofen.apis.lib.api;

import com.prinofen.apis.lib.net.HttpConnection;
import com.prinofen.apis.lib.model.Contact;
import com.prinofen.apis.lib.model.Profile;
import com.prinofen.apis.lib.model.Request;
import com.prinofen.apis.lib.model.Response;
import com.prinofen.apis.lib.model.SessionConfig;
import com.prinofen.apis.lib.model.XmlElement;
import com.prinofen.apis.lib.xml.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Stateless apart from the ApiClient it holds; every call reads the current SessionConfig afresh,
 * so credentials saved by fetchSsoCredential take effect on later calls.
 */
public final class PrinofenApi {

    // COMMON CONSTANTS
    private static String retryStatusCode = "455"; // 重试
    /**
     * Result code stored when no HTTP status could be read, and the starting code in sendMessage.
     */
    private static String defaultErrorCode = "-999"; // 请求异常

    /**
     * Source of SessionConfig for host, keys and credentials, and the target where
     * fetchSsoCredential saves the token, password and client id.
     */
    private ApiClient client;

    public PrinofenApi(ApiClient client) {
        this.client = client;
    }


    /**
     * 发送短信验证码
     *
     * @param req     请求对象
     * @param strId   图片验证码的随机ID
     * @param strCode 图片验证码的正确值
     * @param mobile  要接收短信的手机号码
     * @return 发送结果
     */
    public final Response requestSmsCode(Request req, String strId, String strCode, String mobile, boolean isOrg) {
        StringBuffer auth = new StringBuffer();
        // Form-encoded body; the three values are appended as given, without URL encoding.
        auth.append("PicCertSessionId=").append(strId).append("&PicCertCode=").append(strCode).append("&MobileNo=").append(mobile);
        String body = auth.toString();
        Profile pro = new Profile();

        String url = "http://" + this.client.getSessionConfig().getServerHost() + "/fsa/v2/GetSmsCode.aspx";
        executeRequest(req, url, body, pro, isOrg);
        Response res = new Response();
        // The result code is the status text sendRequest stored through setUrl, such as "200" or
        // "-999"; the reply body is not parsed here.
        res.setResultCode(req.getUrl());

        return res;
    }

    /**
     * 获取图片验证码
     *
     * @param req 请求对象
     * @return 请求结果
     */
    public final Response fetchPicCode(Request req, boolean isOrg) {

        Profile pro = new Profile();
        String url = "http://" + this.client.getSessionConfig().getServerHost() + "/fsa/v2/GetPicCode.aspx?algorithm=picc-MobileCode";
        // The body is empty, so writeBody opens no output stream and only the method already set
        // on req is used.
        executeRequest(req, url, "", pro, isOrg);
        // 构建返回结果
        Response res = new Response();
        res.setResultCode(req.getUrl());

        // 应答正常
        if (req.getBody() != null) {
            // Decodes the reply with the platform default charset.
            String respData = new String(req.getBody());

            // PicInfo
            XmlElement res_pic = CommonUtils.parseXml(respData);
            String key = "results";
            if (res_pic != null) {
                if (key.equals(res_pic.getTagName())) {
                    // Expects <results><pic-certificate id=".." pic=".."/></results>. The id goes
                    // to extra and the Base64 pic goes to data; an empty or missing pic leaves
                    // data unset.
                    XmlElement res_pic_result = res_pic.findChild("pic-certificate");
                    if (res_pic_result != null) {
                        String id = res_pic_result.getAttribute("id");
                        String pic = res_pic_result.getAttribute("pic");
                        res.setExtra(id);
                        if (pic != null && pic.length() > 0) {
                            byte pdata[] = CommonUtils.decodeBase64(pic);
                            res.setData(pdata);
                        }
                    }
                }
            }
        }
        return res;
    }

    public final Response addBuddy(Request req, String uri, String mobile, boolean isOrg) {
        SessionConfig config = this.client.getSessionConfig();
        String pwd = config.getPassword();
        String cookie = config.getCookie();
        String ticket = config.getTicket();

        StringBuffer auth = new StringBuffer();
        auth.append("<args>");
        auth.append(CredentialBuilder.buildCredential(pwd, cookie, ticket, false));
        auth.append("{tag}");
        auth.append("<uri>");
        // A mobile number takes precedence over uri; if both are null the request carries an empty
        // <uri></uri>.
        if (mobile != null) {
            auth.append("tel:" + mobile);
        } else if (uri != null) {
            auth.append("sip:" + uri);
        }
        auth.append("</uri>");
        auth.append("</args>");

        String body = auth.toString();
        Profile pro = new Profile();
        // Of these four Profile fields, sendRequest itself reads only age and signature, and only
        // when a {credential} marker is present.
        pro.setAge(config.getToken());
        pro.setName(config.getTicket());
        pro.setAddress(config.getCookie());
        pro.setSignature(config.getNonce());

        String url = "http://" + config.getServerHost() + "/fsa/v2/AddBuddy.aspx";
        executeRequest(req, url, body, pro, isOrg);

        // 构建返回结果
        Response res = new Response();
        res.setResultCode(req.getUrl());

        // 应答正常
        if (req.getBody() != null) {
            String respData = new String(req.getBody());
            XmlElement res_contact = CommonUtils.parseXml(respData);
            String key = "results";
            if (res_contact != null) {
                if (key.equals(res_contact.getTagName())) {
                    String curi = res_contact.getAttribute("uri");
                    String cuserid = res_contact.getAttribute("user-id");
                    String culocalname = res_contact.getAttribute("local-name");
                    String error_code = res_contact.getAttribute("error-code");
                    String desc = res_contact.getAttribute("desc");

                    Contact c = new Contact();
                    c.setUri(curi);
                    c.setUserId(cuserid);
                    c.setLocalname(culocalname);
                    // The error-code attribute is kept in requestId and desc in errorText. The
                    // Contact is built whenever the root is results, even when its attributes are
                    // absent, in which case they stay null.
                    res.setRequestId(error_code);
                    res.setErrorText(desc);
                    res.setResult(c);
                }
            }
        }
        return res;

    }

    /**
     * 定购
     *
     * @param req   请求对象
     * @param isOrg 消息源
     * @return 请求结果
     */
    public final Response subscribe(Request req, String buddyLists, String identity, String corpId, String gpwdlist,
                                    String extendmode, String pversion, String shop_ext, String resolution, boolean isOrg) {
        SessionConfig config = this.client.getSessionConfig();

        StringBuffer auth = new StringBuffer();
        auth.append("<args>");
        auth.append(CredentialBuilder.buildCredential(config.getPassword(), config.getCookie(), config.getTicket(), false));
        auth.append("{tag}");
        // All values are inserted verbatim into attribute quotes; a null argument becomes the text
        // "null".
        auth.append("<subscribe buddy-lists=\"" + buddyLists + "\" identity=\"" + identity + "\" corp-id=\"" + corpId
                + "\" gpwdlist=\"" + gpwdlist + "\" extendmode=\"" + extendmode + "\" pversion=\"" + pversion
                + "\" shop-ext=\"" + shop_ext + "\" resolution=\"" + resolution + "\"/>");
        auth.append("</args>");

        Profile pro = new Profile();
        pro.setAge(config.getToken());
        pro.setSignature(config.getNonce());

        String url = "http://" + config.getServerHost() + "/fsa/v2/Subscribe.aspx";
        executeRequest(req, url, auth.toString(), pro, isOrg);

        Response res = new Response();
        res.setResultCode(req.getUrl());
        if (req.getBody() != null) {
            XmlElement results = CommonUtils.parseXml(new String(req.getBody()));
            if (results != null && "results".equals(results.getTagName())) {
                // status-code is returned through requestId and desc through message; any other
                // root tag leaves both unset.
                res.setRequestId(results.getAttribute("status-code"));
                res.setMessage(results.getAttribute("desc"));
            }
        }
        return res;
    }

    /**
     * Base address of the SSO lookup; the access token is appended unencoded as the last query
     * parameter.
     */
    private static final String SSO_URL = "http://i.feixin.10086.cn/api/user/sso.json?domain=shequ.10086.cn&access_token=";

    /**
     * 获取SSO凭证信息
     *
     * @param req         请求对象
     * @param accessToken 第三方平台OAuth2.0 返回的access token信息
     * @param isOrg       消息源
     * @return 请求结果
     */
    public final Response fetchSsoCredential(Request req, String accessToken, boolean isOrg) {
        Response res = new Response();
        Hashtable result = new Hashtable();

        req.setMethod("GET");
        // isPartner is false, so no Host, Client-Info or content headers are set. Passing a null
        // Profile works only because the empty body contains no {credential} marker that would
        // read it.
        sendRequest(req, SSO_URL + accessToken, "", null, isOrg, false);

        res.setResultCode(req.getUrl());

        // 应答正常
        if (req.getBody() != null) {
            String respData = new String(req.getBody());

            JSONObject json, ckey;
            try {
                // Expects {"ckey":{"c":..,"userId":..}}. If either value is missing, the exception
                // is printed and neither the result nor the session is changed.
                json = new JSONObject(respData);
                ckey = json.getJSONObject("ckey");

                String c = ckey.getString("c");
                String userId = ckey.getString("userId");

                result.put("c", c);
                result.put("userId", userId);
                result.put("access_token", accessToken);
                res.setResult(result);

                // 保存账户数据(userId and password)
                client.getSessionConfig().setToken(userId);
                client.getSessionConfig().setPassword(c);
                client.getSessionConfig().setClientId("shequ.10086.cn");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 获取 access token信息
     *
     * @param req           请求对象
     * @param code          授权码(code)
     * @param client_id     第三方应用的 username
     * @param client_secret 第三方应用的 password
     * @param redirect_uri  第三方应用的 redirect_uri
     * @param isOrg         消息源
     * @return 请求结果
     */

    public final Response exchangeAccessToken(Request req, String code, String client_id, String client_secret, String redirect_uri, boolean isOrg) {

        // Each parameter is URL-encoded with the platform default charset. The request method is
        // whatever req already carries.
        String url = "http://i.feixin.10086.cn/oauth2/access_token?grant_type=authorization_code&code=" + URLEncoder.encode(code) + "&client_id=" + URLEncoder.encode(client_id) + "&client_secret=" + URLEncoder.encode(client_secret) + "&redirect_uri=" + URLEncoder.encode(redirect_uri);
        sendRequest(req, url, "", null, isOrg, false);
        String respData = "";
        String access_token = "";
        if (req.getBody() != null) {
            respData = new String(req.getBody());
            // Access Token
            JSONObject reJson;
            try {
                reJson = new JSONObject(respData);
                access_token = reJson.getString("access_token");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Always continues to the SSO lookup on a fresh Request, even when no token was parsed, in
        // which case the empty string is sent. The caller gets the SSO Response, and the exchange
        // status stays only in req.
        return fetchSsoCredential(new Request(10), access_token, isOrg);
    }

    /**
     * 发送短消息
     *
     * @param req   请求对象
     * @param pro   消息信息
     * @param isOrg 消息源
     * @return 请求结果
     */

    public final Response sendMessage(Request req, Profile pro, boolean isOrg) {
        // 开始发送消息
        String code = defaultErrorCode;
        Response res = new Response();
        try {
            String url = "http://" + this.client.getSessionConfig().getServerHost() + "/fsa/v2/SendMessage.aspx";

            StringBuffer body = new StringBuffer();
            // Profile fields are reused as message fields: level is force-sms, userId is the
            // password, name is the ticket, address is the cookie, avatarUrl is the user-id, city
            // is the uri and province is the content.
            body.append("<msg force-sms=\"" + pro.getLevel() + "\">");

            String password = pro.getUserId();
            String ticket = pro.getName();
            String cookie = pro.getAddress();
            body.append(CredentialBuilder.buildCredential(password, cookie, ticket, isOrg));
            body.append("{tag}");
            body.append("<user-id>" + pro.getAvatarUrl() + "</user-id>");
            body.append("<uri>" + pro.getCity() + "</uri>");

            String content = pro.getProvince();
            // Escapes the five XML special characters. & goes first so entities created by the
            // later replaces are not escaped again; for example "a<b" becomes "a&lt;b". A null
            // content throws and is handled by the catch below.
            body.append("<content>" + content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;") + "</content>");
            body.append("</msg>");
            executeRequest(req, url, body.toString(), pro, isOrg);
            code = String.valueOf(req.getUrl());

        } catch (Exception e) {

            // Retries through recursion while the sequence is at most 3. From sequence 0 that
            // allows four more attempts, with sequence going 1, 2, 3, 4, before the error is
            // printed. sendRequest also advances the same counter on HTTP 202 retries.
            int errorNum = req.getSequence();
            if (errorNum > 3) {
                e.printStackTrace();
            } else {
                res.setResultCode(code);

                //if error, retry send message
                errorNum++;
                req.setSequence(errorNum);
                return sendMessage(req, pro, isOrg);
            }

        }
        // If every attempt threw, the code is still "-999".
        res.setResultCode(code);
        // 应答正常
        if (req.getBody() != null) {
            String respData = new String(req.getBody());
            XmlElement res_sendmessage = CommonUtils.parseXml(respData);
            String key = "results";
            if (res_sendmessage != null && key.equals(res_sendmessage.getTagName())) {

                String status = res_sendmessage.getAttribute("status-code");
                String message = res_sendmessage.getAttribute("desc");

                res.setRequestId(status);
                res.setMessage(message);
            }
        }
        return res;
    }

    /**
     * 获取通讯录
     *
     * @param req       请求对象
     * @param pro       凭证信息
     * @param version   获取指定版本的通讯录
     * @param buddylist 请求中的getbuddylist参数
     * @param isOrg     消息源
     * @return 请求结果
     */

    public final String getContactList(Request req, Profile pro, String version, boolean buddylist, boolean isOrg) throws IOException {
        // Uses the same Profile field mapping as sendMessage: userId is the password, address is
        // the cookie and name is the ticket.
        String password = pro.getUserId();
        String cookie = pro.getAddress();
        String ticket = pro.getName();

        StringBuffer argXml = new StringBuffer();
        argXml.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        argXml.append("<args>");
        argXml.append(CredentialBuilder.buildCredential(password, cookie, ticket, isOrg));
        argXml.append("{tag}");
        // The getbuddylist attribute is "1" when buddylist is true and "0" otherwise.
        String buddyString = "0";
        if (buddylist) {
            buddyString = "1";
        }
        argXml.append("<contact-list version=\"" + version + "\" getbuddylist=\"" + buddyString + "\"/>");
        argXml.append("</args>");
        String body = argXml.toString();

        String url = "http://" + this.client.getSessionConfig().getServerHost() + "/fsa/v2/GetContactList.aspx";

        executeRequest(req, url, body, pro, isOrg);
        String respData = "";
        if (req.getBody() != null) {
            respData = new String(req.getBody());
        }

        // Returns the raw reply text unparsed, or "" when no body was read.
        return respData;
    }

    /**
     * send request
     *
     * @param req       请求对象
     * @param url       请求地址
     * @param body      请求body
     * @param pro       凭证信息
     * @param isOrg     消息源
     * @param isPartner 是否设置通用请求头
     */
    private void sendRequest(Request req, String url, String body, Profile pro, boolean isOrg, boolean isPartner) {
        // Shared connection from ApiClient. Headers are added only for partner calls, and
        // Client-Info only when a session key exists.
        HttpConnection conn = ApiClient.getHttpConnection();
        if (isPartner) {
            conn.setHeader("Host", this.client.getSessionConfig().getServerHost());
            if (this.client.getSessionConfig().getSessionKey() != null) {
                conn.setHeader("Client-Info", this.client.getSessionConfig().getSessionKey());
            }
            conn.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setHeader("Accept-Charset", "utf-8");
            conn.setHeader("Accept-Language", "zh-cn");
        }

        conn.setMethod(req.getMethod());

        // Keeps the body with its markers intact so a retry can fill {tag} again, this time using
        // the server's systime.
        String rawBody = body;

        // 追加Tag：<partner><encrypt>...</encrypt><tag>...</tag></partner>
        if (body.indexOf("{tag}") >= 0) {
            String rep = buildPartnerXml(null);
            body = CommonUtils.replaceFirst(body, "{tag}", rep);
        }

        // 追加credential
        if (body.indexOf("{credential}") >= 0) {
            // Uses the Profile's age as the sequence and its signature as the user id; pro must be
            // non-null whenever this marker is present.
            String credential = buildDomainPwd(pro.getAge(), pro.getSignature(), null);
            body = CommonUtils.replaceFirst(body, "{credential}", credential);
        }

        // 追加domain
        if (body.indexOf("{domain}") >= 0) {
            String domain = this.client.getSessionConfig().getClientId();
            body = CommonUtils.replaceFirst(body, "{domain}", domain);
        }

        // -1 means no status was obtained; the catch turns that into "-999", while a status
        // already read is kept.
        int code = -1;
        try {
            // 连接服务器
            HttpConnection respConn = conn.open(url);

            // 发送请求信息
            writeBody(req, conn, body);

            // 获取返回码
            code = respConn.getResponseCode();

            // 读取返回数据
            byte[] buf = new byte[128];
            // Reads in 128-byte chunks until read returns 0 or -1, then stores the whole reply on
            // req before the status text.
            int count;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataInputStream dis = respConn.getInputStream();
            while ((count = dis.read(buf)) > 0) {
                // read(buf)默认从0开始读
                baos.write(buf, 0, count);
            }
            req.setBody(baos.toByteArray());

            respConn.close();

            // set return code
            req.setUrl(String.valueOf(code));

        } catch (IOException e) {
            e.printStackTrace();
            req.setUrl(code == -1 ? defaultErrorCode : String.valueOf(code));
        }
        // The retry path runs only on HTTP 202, and only while the shared sequence is below 3, so
        // at most three resends happen per Request.
        if (code == HttpURLConnection.HTTP_ACCEPTED) {
            String statusCode = null;

            int errorNum = req.getSequence();
            if (errorNum < 3) {

                errorNum++;
                req.setSequence(errorNum);

                // 应答正常
                if (req.getBody() != null) {
                    String respData = new String(req.getBody());

                    // Results
                    XmlElement res_results = CommonUtils.parseXml(respData);
                    String key = "results";
                    if (res_results != null) {
                        if (key.equals(res_results.getTagName())) {
                            // Builds "code,desc" from error-code, or from status-code when
                            // error-code is absent. For code 455 it appends the systime, for
                            // example "455,retry,T".
                            String errorCode = res_results.getAttribute("error-code");
                            if (errorCode == null) {
                                String status = res_results.getAttribute("status-code");
                                String message = res_results.getAttribute("desc");
                                statusCode = status + "," + message;
                            } else {
                                String message = res_results.getAttribute("desc");
                                statusCode = errorCode + "," + message;
                                if (errorCode.equals(retryStatusCode)) {
                                    String systime = res_results.getAttribute("systime");
                                    statusCode += "," + systime;
                                }
                            }
                        }
                    }
                }

                // 如果需要重试，则需要recall本方法
                if ((statusCode != null) && statusCode.startsWith(retryStatusCode)) {
                    // Takes the last comma-separated field as the server time; for "455,retry,T"
                    // that is T.
                    String st[] = CommonUtils.split(statusCode, ",");
                    String statusSystime = st[st.length - 1];
                    String rep = buildPartnerXml(statusSystime);
                    // Starts again from rawBody so the first tag is replaced rather than nested.
                    // Markers left unfilled here, such as {credential} when isOrg is true, and
                    // {domain}, are filled again by the recursive sendRequest using local time.
                    String retryBody = CommonUtils.replaceFirst(rawBody, "{tag}", rep);

                    if (!isOrg) {
                        String credential = buildDomainPwd(pro.getAge(), pro.getSignature(), statusSystime);
                        retryBody = CommonUtils.replaceFirst(retryBody, "{credential}", credential);
                    }
                    // The resend goes through executeRequest, so it carries partner headers even
                    // when the first call did not.
                    executeRequest(req, url, retryBody, pro, isOrg);
                }
            }
        }
    }

    private void executeRequest(Request req, String url, String body, Profile pro, boolean isOrg) {
        // Every call through this method is a partner call, with the full header set.
        sendRequest(req, url, body, pro, isOrg, true);
    }

    private static void writeBody(Request req, HttpConnection conn, String body) throws IOException {
        // The body is encoded as UTF-8; an empty body writes nothing and leaves the output stream
        // unopened.
        byte[] data = body.getBytes("utf-8");
        if (data != null && data.length > 0) {
            conn.setMethod(req.getMethod());
            OutputStream output = conn.getOutputStream();
            for (int i = 0; i < data.length; i++) {
                output.write(data[i]);
            }
        }
    }


    /**
     * 构造partner信息
     *
     * @param systime 系统时间
     * @return partner xml
     */
    private String buildPartnerXml(String systime) {

        // Uses local time unless the server supplied a systime for a retry.
        String realSystime = null;
        if (systime == null) {
            realSystime = timestamp();
        } else {
            realSystime = systime;
        }

        StringBuffer partner = new StringBuffer();
        partner.append("<partner>");
        partner.append("<encrypt>" + encryptPayload(realSystime) + "</encrypt>");
        partner.append("<tag>" + getClientTag() + "</tag>");
        partner.append("</partner>");
        return partner.toString();
    }


    /**
     * 加密String类型数据
     *
     * @param systime 系统时间
     * @return 加密之后的数据
     */
    private String encryptPayload(String systime) {
        String encString = "";
        try {
            // The plaintext is the client tag followed by the time. The key is the session's local
            // IP when set, otherwise a fixed key.
            String strData = getClientTag() + systime;
            String partnerKey = null;
            if (this.client.getSessionConfig().getLocalIp() != null) {
                partnerKey = this.client.getSessionConfig().getLocalIp();
            } else {
                partnerKey = "PLACEHOLDER_PARTNER_KEY";
            }
            // Converts with the platform default charset; any failure is printed and yields an
            // empty encrypt element.
            encString = encryptAndEncode(partnerKey.getBytes(), strData.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encString;
    }

    /**
     * 构造domainPwd凭证
     *
     * @param sequence 序号
     * @param userId   用户ID
     * @param systime  系统时间，为null时使用当前时间
     * @return 凭证信息
     */
    private String buildDomainPwd(int sequence, String userId, String systime) {
        String domainPwd = "";
        String strTimestamp;

        try {
            if (systime == null) {
                strTimestamp = timestamp();
            } else {
                strTimestamp = systime;
            }

            //build cipher text
            String keyString = "";
            // The key prefix depends on the configured server host; the user id is appended after
            // the colon.
            if ("mnav.prinofen.com.cn".equals(this.client.getSessionConfig().getServerHost())) {
                keyString += "prinofen.com.cn:";
            } else {
                keyString += "femoo.amigo.bjmcc.net:";
            }
            keyString += userId;
            byte sequenceBytes[] = new byte[4];
            // Packs the sequence as four little-endian bytes; for example 258 (0x102) gives 02 01
            // 00 00. Using >>> or >> makes no difference after the byte cast.
            sequenceBytes[3] = (byte) (sequence >>> 24);
            sequenceBytes[2] = (byte) (sequence >> 16);
            sequenceBytes[1] = (byte) (sequence >> 8);
            sequenceBytes[0] = (byte) (sequence >> 0);
            // Encrypts the key string, prepends the four sequence bytes, and encrypts the combined
            // bytes again.
            byte digest[] = encryptBytes(keyString.getBytes());
            byte combined[] = new byte[sequenceBytes.length + digest.length];
            System.arraycopy(sequenceBytes, 0, combined, 0, sequenceBytes.length);
            System.arraycopy(digest, 0, combined, sequenceBytes.length, digest.length);
            digest = encryptBytes(combined);
            // The hex of the parser's hash of the second digest becomes the key used to encrypt
            // "hexDigest%time".
            String hashHex = toHex(ApiClient.getParser().hash(digest));
            String content = toHex(digest) + "%" + strTimestamp;

            domainPwd = encryptString(hashHex, content);
        } catch (Exception e) {
            // Any failure is printed and leaves an empty credential string in the body.
            e.printStackTrace();
        }
        return domainPwd;
    }


    private String encryptString(String key, String content) {
        String encString = "";
        try {
            // Both strings are taken as UTF-8 bytes; an encoding failure returns "".
            encString = encryptAndEncode(key.getBytes("utf-8"), content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encString;
    }

    private byte[] encryptBytes(byte[] data) {
        // Single-argument encryption delegated to the ApiClient parser, producing the digests
        // buildDomainPwd chains.
        return ApiClient.getParser().encrypt(data);
    }

    private String encryptAndEncode(byte[] key, byte[] content) {
        String encString = "";
        try {
            // Keyed encryption through the ApiClient parser; any exception is printed and "" is
            // returned.
            encString = ApiClient.getParser().encrypt(key, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encString;
    }

    private static String timestamp() {
        // Current local time as text, formatted by CommonUtils with the given separators; used
        // when no server systime is available.
        return CommonUtils.formatTimestamp("-", " ", ":");
    }

    private static String toHex(byte[] data) {
        String digits = "0123456789ABCDEF";
        if (data == null) {
            return "";
        }
        StringBuffer hex = new StringBuffer(2 * data.length);
        int i;
        for (i = 0; i < data.length; ++i) {
            // Masking with 15 after the shift handles negative bytes: -1 gives (-1>>4)&15 = 15 and
            // -1&15 = 15, so "FF". 0x0A gives "0A". Output is uppercase, two characters per byte,
            // and "" for null.
            int value = data[i];
            hex.append(digits.charAt((value >> 4) & 15)).append(digits.charAt(value & 15));
        }

        return hex.toString();
    }

    private String getClientTag() {
        // The session domain replaces the fixed default tag when it is set; the result appears in
        // both the partner tag and the encrypted payload.
        String clientTag = "fetionspirit";
        if (this.client.getSessionConfig().getDomain() != null) {
            clientTag = this.client.getSessionConfig().getDomain();
        }
        return clientTag;
    }

}
