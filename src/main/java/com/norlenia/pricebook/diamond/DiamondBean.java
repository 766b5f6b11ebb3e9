/*
 * Holds one diamond option: its name, a numeric id and a choose flag. DiamondAdapter reads the
 * name for the label and the flag for the highlighted style. Because the class extends
 * LitePalSupport, instances can be saved and loaded through the LitePal ORM.
 */
package com.norlenia.pricebook.diamond;

import org.litepal.crud.LitePalSupport;

public class DiamondBean extends LitePalSupport {
        private String diamondName;
        private int diamonId;
        /**
         * Changing this flag through setChoose alters the display only after the adapter rebinds
         * the row.
         */
        private boolean isChoose;
        public DiamondBean(String diamondName, int diamonId,boolean isChoose) {
                this.diamondName = diamondName;
                this.diamonId = diamonId;
                this.isChoose = isChoose;
        }

        public String getDiamondName() {
                return diamondName;
        }

        public void setDiamondName(String diamondName) {
                this.diamondName = diamondName;
        }

        public int getDiamonId() {
                return diamonId;
        }

        public void setDiamonId(int diamonId) {
                this.diamonId = diamonId;
        }

        public boolean isChoose() {
                return isChoose;
        }

        public void setChoose(boolean choose) {
                isChoose = choose;
        }
}
