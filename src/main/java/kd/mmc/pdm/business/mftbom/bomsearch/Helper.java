/*
 * Holder of the parameter object of the forward BOM search.
 */
package kd.mmc.pdm.business.mftbom.bomsearch;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Helper only holds the nested parameter type; being static, BomForwardSearchBusinessParam is
 * created with new Helper.BomForwardSearchBusinessParam() and needs no Helper instance.
 */
public class Helper {

    /**
     * What a forward BOM expansion is asked for, and the check message it collects while expanding.
     */
    public static class BomForwardSearchBusinessParam {
        private String isLeaf;
        /**
         * Stays null until setDemandCount is called, and getDemandCount returns it as stored, so
         * readers must allow for null rather than assume a quantity of one.
         */
        private BigDecimal demandCount;
        private boolean issuperbom;
        /**
         * Held by reference: getBomExpandConfig hands back the same data object that was set, so
         * property changes made through it are seen by every holder of this parameter.
         */
        private DynamicObject bomExpandConfig;
        private boolean purexpand;
        private String purpose;
        /**
         * An int that is 0 when setLevelCount was never called.
         */
        private int levelCount;
        private boolean jumpLevelExpand;
        private boolean expandCoByproduct;
        private boolean isexpandbyroutebom;
        private Date searchDate;
        /**
         * The only id kept as a boxed Long, so it can be null; the primitive ids below default to
         * 0 instead.
         */
        private Long configcodeid;
        private long materialId;
        private long versionId;
        private long wbsId;
        private long replaceNo;
        private String showtype;
        private long topOrgId;
        /**
         * Both check flags are false unless set, so a new parameter object asks for neither the
         * dead-loop nor the completeness check.
         */
        private boolean isDeadLoopCheck;
        private boolean isCompletenessCheck;
        /**
         * Final and built with the object, so it is never null and one builder serves the object's
         * whole life; nothing in the class clears it, so a reused parameter object still holds the
         * messages of earlier expansions.
         */
        private final StringBuilder expandChkMsg = new StringBuilder();

        public void setIsLeaf(String isLeaf) {
            this.isLeaf = isLeaf;
        }

        public BigDecimal getDemandCount() {
            return demandCount;
        }

        public void setDemandCount(BigDecimal demandCount) {
            this.demandCount = demandCount;
        }

        public void setIssuperbom(boolean issuperbom) {
            this.issuperbom = issuperbom;
        }

        public DynamicObject getBomExpandConfig() {
            return bomExpandConfig;
        }

        public void setBomExpandConfig(DynamicObject bomExpandConfig) {
            this.bomExpandConfig = bomExpandConfig;
        }

        public void setPurexpand(boolean purexpand) {
            this.purexpand = purexpand;
        }

        public void setPurpose(String purpose) {
            this.purpose = purpose;
        }

        public int getLevelCount() {
            return levelCount;
        }

        public void setLevelCount(int levelCount) {
            this.levelCount = levelCount;
        }

        public boolean isJumpLevelExpand() {
            return jumpLevelExpand;
        }

        public void setJumpLevelExpand(boolean jumpLevelExpand) {
            this.jumpLevelExpand = jumpLevelExpand;
        }

        public void setExpandCoByproduct(boolean expandCoByproduct) {
            this.expandCoByproduct = expandCoByproduct;
        }

        public void setIsexpandbyroutebom(boolean isexpandbyroutebom) {
            this.isexpandbyroutebom = isexpandbyroutebom;
        }

        public void setSearchDate(Date searchDate) {
            this.searchDate = searchDate;
        }

        public void setConfigcodeid(Long configcodeid) {
            this.configcodeid = configcodeid;
        }

        public void setMaterialId(long materialId) {
            this.materialId = materialId;
        }

        public void setVersionId(long versionId) {
            this.versionId = versionId;
        }

        public void setWbsId(long wbsId) {
            this.wbsId = wbsId;
        }

        public void setReplaceNo(long replaceNo) {
            this.replaceNo = replaceNo;
        }

        public void setShowtype(String showtype) {
            this.showtype = showtype;
        }

        public void setTopOrgId(long topOrgId) {
            this.topOrgId = topOrgId;
        }

        public boolean isDeadLoopCheck() {
            return isDeadLoopCheck;
        }

        public void setIsDeadLoopCheck(boolean isDeadLoopCheck) {
            this.isDeadLoopCheck = isDeadLoopCheck;
        }

        public boolean isCompletenessCheck() {
            return isCompletenessCheck;
        }

        public void setIsCompletenessCheck(boolean isCompletenessCheck) {
            this.isCompletenessCheck = isCompletenessCheck;
        }

        /**
         * The dead-loop messages the expansion appends to.
         */
        public StringBuilder getExpandChkMsg() {
            // Returns the live builder, not a copy: text appended by one caller is in what every
            // later call returns.
            return expandChkMsg;
        }
    }
}
