package com.huawei.hae.ws.client;

import java.io.Serializable;

/**
 * 服务端抛出的异常，回传给客户端
 * 
 */
public class FaultBean implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized instances readable across builds as long as
         * the fields stay compatible.
         */
        private static final long serialVersionUID = 6509892327777625148L;
        String faultcode;
        String faultargs;
        String faultmsg;
        String faulttype;
        String faultactor;
        String traceid;
        String exceptionstring;

        /**
         * @return the faultcode
         */
        public String getFaultcode() {
                return faultcode;
        }

        /**
         * @param faultcode
         *            the faultcode to set
         */
        public void setFaultcode(String faultcode) {
                this.faultcode = faultcode;
        }

        /**
         * @return the faultargs
         */
        public String getFaultargs() {
                return faultargs;
        }

        /**
         * @param faultargs
         *            the faultargs to set
         */
        public void setFaultargs(String faultargs) {
                this.faultargs = faultargs;
        }

        /**
         * @return the faultmsg
         */
        public String getFaultmsg() {
                return faultmsg;
        }

        /**
         * @param faultmsg
         *            the faultmsg to set
         */
        public void setFaultmsg(String faultmsg) {
                this.faultmsg = faultmsg;
        }

        /**
         * @return the faulttype
         */
        public String getFaulttype() {
                return faulttype;
        }

        /**
         * @param faulttype
         *            the faulttype to set
         */
        public void setFaulttype(String faulttype) {
                this.faulttype = faulttype;
        }

        /**
         * @return the faultactor
         */
        public String getFaultactor() {
                return faultactor;
        }

        /**
         * @param faultactor
         *            the faultactor to set
         */
        public void setFaultactor(String faultactor) {
                this.faultactor = faultactor;
        }

        /**
         * @return the traceid
         */
        public String getTraceid() {
                return traceid;
        }

        /**
         * @param traceid
         *            the traceid to set
         */
        public void setTraceid(String traceid) {
                this.traceid = traceid;
        }
        
        /**
         * The full exception text from the server, carried alongside the fault code and message.
         */
        public String getExceptionstring() {
                return exceptionstring;
        }
        
        public void setExceptionstring(String exceptionstring) {
                this.exceptionstring = exceptionstring;
        }
}
