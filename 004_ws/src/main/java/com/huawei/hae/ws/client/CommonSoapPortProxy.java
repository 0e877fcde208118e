/*
 * Calls SOAP services through an Axis Call and turns each failure into an ApplicationException or
 * a WSException_Exception. The two public execute entry points choose the service operation from
 * the token flag and build a SoapCallBack that declares parameters and a timeout. They then hand
 * off to the core execute, which checks the token settings, fetches a dynamic token, shrinks the
 * call timeout by the time this took, wraps the payload, invokes, and copies the response HAEHead
 * and HTTP status back into the proxy. The client field is built from the endpoint by the
 * one-argument constructor or by setEndpoint, so with the no-argument constructor setEndpoint must
 * run before any execute.
 */
package com.huawei.hae.ws.client;

import com.huawei.hae.ws.ServiceProxy;
import com.huawei.hae.ws.util.Exception2String;
import com.huawei.hae.ws.util.IPTool;
import com.huawei.hae.ws.util.SpanidHelper;
import com.huawei.it.common.exception.ApplicationException;
import com.huawei.it.common.framework.json.JSONUtils;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CommonSoapPortProxy extends ServiceProxy {

    private static final Logger LOGGER = Logger.getLogger(CommonSoapPortProxy.class);

    /**
     * Read by the core execute to decide whether a dynamic token is fetched. Both public execute
     * methods overwrite it on every call, so a value set beforehand only matters for direct calls
     * to the core execute.
     */
    private boolean tokenAuth = false;

    /**
     * Source of Axis Call objects for the current endpoint; replaced each time setEndpoint runs.
     */
    IWebServiceClient client = null;

    /**
     * 构造方法
     * 
     * @param endpoint webservice的服务地址
     * @throws ApplicationException
     */
    public CommonSoapPortProxy(String endpoint) throws ApplicationException {
        try {
            // Calls the parent's setEndpoint directly, not this class's override, so the client is
            // built here instead. If building it fails, httpCode is set to 404 before the
            // ApplicationException is thrown.
            super.setEndpoint(endpoint);
            this.client = new IWebServiceClient(endpoint);
        } catch (ISoapException e) {
            super.setHttpCode("404");
            throw new ApplicationException(e);
        }
    }

    /**
     * Leaves client null; CommonWSFactory uses this constructor and then calls setEndpoint, which
     * creates the client.
     */
    public CommonSoapPortProxy() {
    }

    /**
     * @param tokenAuth the tokenAuth to set
     */
    public void setTokenAuth(boolean tokenAuth) {
        this.tokenAuth = tokenAuth;
    }

    /**
     * @return the tokenAuth
     */
    public boolean isTokenAuth() {
        return tokenAuth;
    }

    /**
     * 内部调用
     * 
     * @param soapMethod
     * @param args
     * @param isSecurityHeader
     * @param soapCall
     * @param isAllInOne
     * @return
     * @throws WSException_Exception
     * @throws ApplicationException
     */
    public Object execute(String soapMethod, Object[] args, boolean isSecurityHeader,
            SoapCallBack soapCall, boolean isAllInOne) throws WSException_Exception,
            ApplicationException {

        // Core call path shared by both public execute methods. args goes to Call.invoke as given.
        // When isAllInOne is false, args[2] must exist and is replaced in place by its wrapped
        // form, so the caller's array changes. soapCall runs before the timeout is applied, so the
        // reduced timeout set below overrides whatever the callback set.
        Object obj = null;
        // initTime is the starting point for getTokenTime, so that figure also covers the security
        // check below, not only the token fetch.
        long initTime = System.currentTimeMillis();
        long getTokenTime = 0L;
        String dynamicToken = null;
        String uid = null;
        // 是否Token动态获取
        boolean isTokenAuth = this.isTokenAuth();
        int timeout = this.getTimeout();
        Call call = null;
        long isSecurityStart = System.currentTimeMillis();
        // A security header requires token auth to be on and tokens to be set. With token auth
        // alone, missing tokens still fail here. uid is read here but only used when
        // isSecurityHeader is true.
        if (isSecurityHeader || isTokenAuth) {
            Tokens tokens = this.getTokens();
            if (!isTokenAuth) {
                throw new IllegalStateException(
                        "if contain SecurityHeader please must setTokenAuth(true) before call service");
            }
            if (tokens == null) {
                throw new IllegalStateException("no setToken");
            }
            uid = tokens.getUid();
        }
        long isSecurityHeaderTime = System.currentTimeMillis() - isSecurityStart;
        // The token fetch uses up part of the call budget: with getTimeout() 10000 ms and 1200 ms
        // elapsed since initTime, the call gets 8800 ms. More than 5000 ms elapsed fails whatever
        // the configured timeout is. Otherwise, elapsed time at or above the timeout fails, e.g.
        // timeout 3000 with 3100 ms elapsed. Past both checks, at least 1 ms of timeout remains.
        if (isTokenAuth) {
            try {
                // 动态获取Token
                long getTokenStart = System.currentTimeMillis();
                dynamicToken = this.getToken();
                long realGetTokenTime = System.currentTimeMillis() - getTokenStart;
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("real gettokentime:" + realGetTokenTime);
                }
                getTokenTime = System.currentTimeMillis() - initTime;
                timeout = timeout - (int) getTokenTime;
                if (getTokenTime > 5000L) {
                    String msg = new StringBuilder("client:").append(IPTool.getLocalName())
                            .append(" call soap service [").append(this.getEndpoint())
                            .append("][").append(this.getTimeout()).append("ms]timeout")
                            .append(" getTokenTime[").append(getTokenTime)
                            .append("ms] more than 5000ms").append(" real gettokentime:")
                            .append(realGetTokenTime)
                            .append(" isSecurityHeaderTime:").append(isSecurityHeaderTime)
                            .toString();
                    RuntimeException e = new IllegalStateException(msg);
                    throw new ApplicationException(e);

                } else if (getTokenTime >= this.getTimeout()) {
                    String msg = new StringBuilder("client:").append(IPTool.getLocalName())
                            .append(" call soap service [").append(this.getEndpoint())
                            .append("]").append("getTokenTime[").append(getTokenTime)
                            .append("ms] more than ").append(this.getTimeout())
                            .append("ms").toString();
                    RuntimeException e = new IllegalStateException(msg);
                    throw new ApplicationException(e);
                }
            } catch (TokenException e1) {
                // A TokenException from getToken is wrapped and rethrown, with no retry.
                throw new ApplicationException(e1);
            }

        }
        // Any ApplicationException raised inside this try, such as one from wrapperXml, lands in
        // the Throwable branch and is wrapped in a new ApplicationException.
        try {
            long start = System.currentTimeMillis();
            // uid and dynamicToken reach the call proxy only with a security header. A token
            // fetched under token auth alone is not passed to getCallProxy here.
            if (isSecurityHeader) {
                call = client.getCallProxy(soapMethod, uid, dynamicToken, isSecurityHeader);
            } else {
                call = client.getCallProxy(soapMethod);
            }
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("get call proxy time:" + (System.currentTimeMillis() - start));
            }
            call = soapCall.initCall(call);
            // Applied after initCall, so the token-adjusted timeout replaces the full getTimeout()
            // value the callbacks set.
            call.setTimeout(timeout);
            if (!isAllInOne) {
                // wrapperXml turns the third argument into a JSON string holding INFO and BO keys.
                // With isAllInOne true, the arguments go out untouched.
                args[2] = this.wrapperXml(args[2]);
            }
            SpanidHelper.setSpanid(this);
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("HAEHead=" + this.getHaeHeader() + " timeout=" + this.getTimeout());
            }

            long callStart = System.currentTimeMillis();
            obj = call.invoke(args);
            // Runs only after a successful invoke; on failure, the catch branches recover at most
            // the HTTP status.
            setHAEHeadAndHttpCodeAfterInvoke(args, call);

            if (LOGGER.isInfoEnabled()) {
                // The log line starts with seven comma-joined haeMap values (service, action, env,
                // region, version, traceid, timeout), or with nothing when haeMap is null.
                Map haeMap = this.getHaeMap();
                String metaInfo = "";
                if (haeMap != null) {
                    metaInfo = new StringBuilder().append(haeMap.get("service")).append(",")
                            .append(haeMap.get("action")).append(",").append(haeMap.get("env"))
                            .append(",").append(haeMap.get("region")).append(",")
                            .append(haeMap.get("version")).append(",").append(haeMap.get("traceid"))
                            .append(",").append(haeMap.get("timeout")).append(",").toString();
                }
                LOGGER.info(new StringBuilder().append(metaInfo).append("real call service time:")
                        .append(System.currentTimeMillis() - callStart).toString());
            }


        } catch (ServiceException e) {
            LOGGER.error(new StringBuilder().append("catch service exception: ").append(e)
                    .toString());
            throw new ApplicationException(e);

        } catch (SOAPException e) {
            LOGGER.error(new StringBuilder().append("catch soap exception: ").append(e).toString());
            throw new ApplicationException(e);

        } catch (RemoteException e) {
            LOGGER.error(new StringBuilder().append("catch remote exception: ").append(e)
                    .toString());
            // The HTTP status is recovered before deciding how to rethrow, so getHttpCode reflects
            // the failed response when one was received.
            setHttpCodeAfterException(call);
            if (e instanceof AxisFault) {
                // A socket timeout wrapped in an AxisFault becomes code A0000211. Its msg is built
                // from getTokenTime and the timeout that was left for the call.
                if (e.getCause() instanceof SocketTimeoutException) {
                    LOGGER.error(new StringBuilder()
                            .append("socket time out exception, service is: ")
                            .append(this.getEndpoint()).toString());
                    String msg = wrapperMsg(getTokenTime, timeout);
                    Map map = new HashMap(1);
                    map.put("msg", msg);
                    throw new ApplicationException("A0000211", map, e);
                }
                /*
                 * 能转换为WSException_Exception时不用包装，直接抛出来
                 */
                WSException_Exception wsException = SoapToolUtils
                        .axisFault2WSException_Exception((AxisFault) e);
                // A fault that SoapToolUtils can map to WSException_Exception reaches the caller
                // unwrapped, and the public execute methods convert it. Otherwise handleException
                // throws A0000225 carrying the response text.
                if (wsException != null) {
                    throw wsException;
                } else {
                    LOGGER.error("wsException == null");
                    handleException(call, e);

                }
            } else {
                handleException(call, e);
            }
        } catch (Throwable e) {
            LOGGER.error(new StringBuilder().append("catch Throwable: ").append(e).toString());

            // A bare SocketTimeoutException, not inside an AxisFault, gets code A0000224 and also
            // records the client host name and the endpoint.
            if (e instanceof SocketTimeoutException) {
                String msg = wrapperMsg(getTokenTime, timeout);
                Map map = new HashMap(3);
                map.put("msg", msg);
                map.put("client", IPTool.getLocalName());
                map.put("service", this.getEndpoint());
                /*
                 * 抛出超时异常，增加超时的原因说明
                 */
                throw new ApplicationException("A0000224", map, e);

            } else {
                LOGGER.error(new StringBuilder().append("when Throwable: ")
                        .append(e.getLocalizedMessage()).append(" ")
                        .append(e.getClass().getCanonicalName()).toString());
                throw new ApplicationException(e);
            }
        }
        // Reached only after a successful invoke: every catch branch throws, and handleException
        // always throws too.
        return obj;
    }

    /**
     * @param args
     * @param call
     */
    private void setHAEHeadAndHttpCodeAfterInvoke(Object[] args, Call call) {
        // 设置haehead
        Message soapMsg = call.getResponseMessage();
        // Reads the response message of a finished invoke. Only the first HAEHead value is kept; a
        // missing header is only logged together with the call arguments and does not fail the
        // call.
        MimeHeaders mimeHeaders = soapMsg.getMimeHeaders();
        String[] headers = mimeHeaders.getHeader("HAEHead");
        if (headers != null) {
            String respHaeHead = headers[0];
            setRespHaeHead(respHaeHead);
        } else {
            LOGGER.error(new StringBuilder()
                    .append("there is no response hae head! args:\n ")
                    .append(Arrays.toString(args))
                    .toString());
        }
        // 设置httpCode
        Integer httpCode = (Integer) soapMsg.getMessageContext().getProperty(
                "transport.http.statusCode");
        // The status comes from the message-context property transport.http.statusCode. When it is
        // absent, the earlier httpCode stays.
        if (httpCode != null) {
            setHttpCode(String.valueOf(httpCode));
        }
    }

    private void setHttpCodeAfterException(Call call) {
        // Unlike the success path, each step is null-checked, since a failed call may lack a
        // response or context. Nothing is set if any of them is missing.
        Message responseMsg = call.getResponseMessage();
        if (responseMsg != null) {
            MessageContext msgctx = responseMsg.getMessageContext();
            if (msgctx != null) {
                Integer httpCode = (Integer) msgctx
                        .getProperty("transport.http.statusCode");
                if (httpCode != null) {
                    setHttpCode(String.valueOf(httpCode));
                }
            }
        }

    }

    /**
     * @param getTokenTime
     * @param timeout
     * @return
     */
    private String wrapperMsg(long getTokenTime, int timeout) {
        // Reports the configured timeout, the time spent before the call, and callServiceTime,
        // which is the timeout left for invoke. For example, [10000ms] with getTokenTime=[1200]
        // gives callServiceTime=[8800].
        StringBuilder sb = new StringBuilder();
        sb.append("call soap service [").append(this.getEndpoint()).append("][")
                .append(this.getTimeout()).append("ms]timeout ");
        sb.append("getTokenTime=[").append(getTokenTime);
        sb.append("] callServiceTime=[").append(timeout).append("]");
        return sb.toString();
    }

    /**
     * 封装xml
     * 
     * @param argument
     * @return
     * @throws ApplicationException
     */
    private String wrapperXml(Object argument) throws ApplicationException {
        // Returns JSON for a two-key map: INFO from getHaeInfo and BO from the payload. If
        // mayBeJSON accepts the payload and it starts with {, it is parsed to a Map; if it starts
        // with [, to a List. This makes BO nest as an object or array. Any other payload is kept
        // as the string itself. A non-String argument fails the cast.
        long start = System.currentTimeMillis();
        try {
            String xml = (String) argument;
            Map rtMap = new HashMap();
            rtMap.put("INFO", this.getHaeInfo());
            if (JSONUtils.mayBeJSON(xml)) {
                // 当argument以{开头,转Map后再序列化;当argument以[开头,转List序列化;否则当普通字符串序列化
                if (xml != null && xml.startsWith("{")) {
                    rtMap.put("BO", JSONUtils.json2Object(xml, Map.class));
                } else if (xml != null && xml.startsWith("[")) {
                    rtMap.put("BO", JSONUtils.json2Object(xml, List.class));
                } else {
                    rtMap.put("BO", xml);
                }
            } else {
                rtMap.put("BO", xml);
            }
            return JSONUtils.mapToJson(rtMap);
        } finally {
            // Timing is logged in finally, so a failed parse is timed as well.
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("wrapper xml time:" + (System.currentTimeMillis() - start));
            }
        }

    }


    /**
     * 处理异常信息
     * 
     * @param call
     * @param e
     * @throws ApplicationException
     */
    private void handleException(Call call, Throwable e) throws ApplicationException {
        // Always ends by throwing A0000225 with msg, client and service. msg is the response text
        // between the first <string> and </string>. If either tag is missing, msg is the whole
        // flattened SOAP part; with no call or response, it is null.
        String soap = null;
        try {
            // 得到返回的soap报文
            if (call != null) {
                Message responseMsg = call.getResponseMessage();
                if (responseMsg != null) {
                    soap = responseMsg.getSOAPPartAsString();
                    if (LOGGER.isTraceEnabled()) {
                        LOGGER.trace(new StringBuilder().append("soap getSOAPPartAsString:")
                                .append(soap).toString());
                    }
                    // 去换行符
                    soap = soap.replace("\r\n", "");
                    soap = soap.replace("\n", "");
                    int start = soap.indexOf("<string>");
                    int end = soap.indexOf("</string>");
                    // 截取报文中 string 节点的内容
                    if (start != -1 && end != -1) {
                        // 8 is the length of <string>, so ...<string>boom</string>... yields boom.
                        soap = soap.substring(start + 8, end);
                    }
                }
            }
        } catch (Throwable t) {
            // A problem while reading the response is only logged, so the original exception is
            // still reported below.
            LOGGER.error(
                    new StringBuilder().append("catch throwable when handle exception, ")
                            .append(t.getMessage()).toString(), t);
        }

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(new StringBuilder().append("soap:").append(soap).append(" client:")
                    .append(IPTool.getLocalName()).append(" service:").append(this.getEndpoint())
                    .append(" e:").append(e).toString());
        }
        Map map = new HashMap(3);
        map.put("msg", soap);
        map.put("client", IPTool.getLocalName());
        map.put("service", this.getEndpoint());
        throw new ApplicationException("A0000225", map, e);
    }

    /**
     * @param soapMethod
     * @param module
     * @param methodName
     * @param xml
     * @param isSecurityHeader
     * @param isAllInOne
     * @return
     * @throws WSException_Exception
     * @throws ApplicationException
     */
    private Object execute(String soapMethod, String module, String methodName, String xml,
            boolean isSecurityHeader, boolean isAllInOne) throws WSException_Exception,
            ApplicationException {
        // Three-argument form: module, methodName and xml are declared as IN string parameters
        // with a string return type. The callback applies the full getTimeout(), which the core
        // execute then lowers by the token time.
        final Integer timeout = this.getTimeout();

        return this.execute(soapMethod, new Object[] {
                module, methodName, xml
        }, isSecurityHeader, new SoapCallBack() {
            public Call initCall(Call call) {
                call.addParameter("module", XMLType.XSD_STRING,
                        ParameterMode.IN);
                call.addParameter("methodName", XMLType.XSD_STRING,
                        ParameterMode.IN);
                call.addParameter("xml", XMLType.XSD_STRING,
                        ParameterMode.IN);
                call.setReturnType(XMLType.XSD_STRING);
                call.setTimeout(timeout);
                return call;
            }
        }, isAllInOne);
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.hae.ws.ServiceProxy#execute(java.lang.String, java.lang.String,
     * java.lang.String, boolean, boolean)
     */
    @Override
    public String execute(String module, String methodName, String xml, boolean tokenAuth,
            boolean isAllInOne) throws ApplicationException {
        try {
            // tokenAuth selects the operation name and whether a security header is sent. It is
            // stored in the field first because the core execute reads it from there.
            if (tokenAuth) {
                this.setTokenAuth(true);
                return (String) this.execute("executeTokenNoTransNoEncrypt", module, methodName,
                        xml, true, isAllInOne);
            } else {
                this.setTokenAuth(false);
                return (String) this.execute("executeNoTokenNoTrans", module, methodName, xml,
                        false, isAllInOne);

            }
        } catch (WSException_Exception wse) {
            // Rebuilds the server fault as an ApplicationException from its faultcode, faultmsg
            // and exceptionstring. Blank faultargs, or the text null, give an empty parameter map;
            // anything else is parsed as JSON.
            Map map = Exception2String.transformWSException2Map(wse);
            String code = (String) map.get("faultcode");
            String faultArgs = (String) map.get("faultargs");
            Map paramMap = null;
            if (StringUtils.isBlank(faultArgs) || "null".equalsIgnoreCase(faultArgs)) {
                paramMap = new HashMap();
            } else {
                paramMap = JSONUtils.json2Map(faultArgs);
            }

            String exceptionString = (String) map.get("exceptionstring");
            String faultMsg = (String) map.get("faultmsg");
            throw new ApplicationException(code, faultMsg, paramMap, exceptionString);
        }

    }

    /*
     * (non-Javadoc)
     * @see com.huawei.hae.ws.ServiceProxy#setHaeHeader(java.lang.String)
     */
    @Override
    public void setHaeHeader(String haeHeader) {
        // The header is stored in HaeHeaderThreadLocal rather than in this object, so what
        // getHaeHeader returns is decided by that holder, not by this proxy instance.
        HaeHeaderThreadLocal.setHaeHeader(haeHeader);
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.hae.ws.ServiceProxy#getHaeHeader()
     */
    @Override
    public String getHaeHeader() {
        return HaeHeaderThreadLocal.getHaeHeader();
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.hae.ws.ServiceProxy#setEndpoint(java.lang.String)
     */
    @Override
    public void setEndpoint(String endpoint) throws ApplicationException {
        // The parent endpoint is stored before the client is rebuilt. On ISoapException, httpCode
        // becomes 404 and the error is rethrown as an ApplicationException.
        this.setEndpoint4Parent(endpoint);
        try {
            this.client = new IWebServiceClient(endpoint);
        } catch (ISoapException e) {
            this.setHttpCode("404");
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("httpCode:" + this.getHttpCode());
            }
            throw new ApplicationException(e);
        }
    }

    /**
     * @param endpoint
     * @throws ApplicationException
     */

    protected void setEndpoint4Parent(String endpoint) throws ApplicationException {
        // Gives the override a way to reach the parent's setEndpoint without recursing into
        // itself.
        super.setEndpoint(endpoint);
    }

    /*
     * (non-Javadoc)
     * @see com.huawei.hae.ws.ServiceProxy#execute(java.lang.Object, boolean)
     */
    @Override
    public String execute(final Object body, boolean tokenAuth) throws ApplicationException {
        // Sends body as the only argument with isAllInOne true, so it is not wrapped, and the
        // callback only sets the timeout without declaring parameters. A WSException_Exception is
        // reported as A0000204 with its text under detail, unlike the three-argument form, which
        // rebuilds the server fault.
        final Integer timeout = this.getTimeout();
        this.setTokenAuth(tokenAuth);
        String method = tokenAuth ? "executeTokenNoTransNoEncrypt" : "executeNoTokenNoTrans";
        try {
            return (String) this.execute(method, new Object[] {
                    body
            },

            tokenAuth, new SoapCallBack() {
                public Call initCall(Call call) {
                    call.setTimeout(timeout);
                    return call;
                }
            }, true);
        } catch (WSException_Exception wse) {
            Map map = new HashMap();
            map.put("detail", Exception2String.transformWSException2String(wse));
            throw new ApplicationException("A0000204", map, wse);
        }
    }



}
