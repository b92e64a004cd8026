/*
 * Fixes the envelope's payload to a DataBean that holds two collections; both stay null until they
 * are set, so readers have to check for null before iterating.
 */
package com.allania.lvs.connect.bean;

import java.util.List;
import java.util.Map;

/**
 * Reply of /toy/batch/bindV2: toys the server refused (with a reason code) and the nicknames it
 * keeps per toy.
 */
public class BindToyResponeItems extends BaseResponseBean<BindToyResponeItems.DataBean> {
    public static class DataBean {
        /**
         * Each entry names one refused toy and its reason.
         */
        private List<DiscardedToysBean> discardedToys;
        /**
         * Nicknames keyed per toy, as the server returns them.
         */
        private Map<String, String> nickNameMap;

        public List<DiscardedToysBean> getDiscardedToys() {
            return discardedToys;
        }

        public void setDiscardedToys(List<DiscardedToysBean> discardedToys) {
            this.discardedToys = discardedToys;
        }

        public Map<String, String> getNickNameMap() {
            return nickNameMap;
        }

        public void setNickNameMap(Map<String, String> nickNameMap) {
            this.nickNameMap = nickNameMap;
        }

        public static class DiscardedToysBean {
            /**
             * Id of the refused toy, paired with its reason code, which is kept as text.
             */
            private String id;
            private String code;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }
        }
    }
}
