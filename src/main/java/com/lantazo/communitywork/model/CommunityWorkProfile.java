/*
 * Extends Profile with community-work settings: messages, referral data, FAQ and cancel button
 * flags, membership state, and links to the activated MembershipPlan, an agent work order and a
 * wallet. Values reach it only through its setters; there is no parsing or logic here.
 * setInstructionText, setInfo and setReferarBonus take a value and discard it, so the matching
 * data is lost.
 */
package com.lantazo.communitywork.model;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.model.AgentWorkOrder;
import com.lantazo.wallet.model.CashWalletInfo;

import java.io.Serializable;

public class CommunityWorkProfile extends Profile implements Serializable {
    /**
     * infoMsg, faqDtlUrl, faqBtnTxt, workNotAvailableMsg and brandPromoterImg start as null. The
     * other message fields start as empty strings, so only these five need a null check before
     * use.
     */
    private String infoMsg;
    private String referCode = "";
    private String infoGraphicsLink = "";
    private String pendingMembershipMsg = "";
    private String comWorkCurrency = "";
    private String faqDtlUrl;
    private String faqBtnTxt;
    private String cancelMsg = "";
    private String cancelCellMsg = "";
    private String workNotAvailableMsg;
    private String brandPromoterImg;
    /**
     * Numbers start at 0 and flags at false until set, so an unset profile reads as not available,
     * not referable, and showing neither the FAQ nor the cancel button.
     */
    private long membershipId;
    private long comShopCatId;
    private int membershipStatus;
    private int comWorkMainJobType;
    private boolean canRefer;
    private boolean shouldShowFaqBtn;
    private boolean shouldShowCancelBtn;
    private boolean workAvailable;
    /**
     * These three objects stay null until set; each getter returns the same reference that was
     * stored.
     */
    private AgentWorkOrder agentOrderDTO;
    private MembershipPlan activatedMembership;
    private CashWalletInfo communityWallet;

    public MembershipPlan getActivatedMembership() {
        return activatedMembership;
    }

    public AgentWorkOrder getAgentOrderDTO() {
        return agentOrderDTO;
    }

    public String getBrandPromoterImg() {
        return brandPromoterImg;
    }

    public String getCancelCellMsg() {
        return cancelCellMsg;
    }

    public String getCancelMsg() {
        return cancelMsg;
    }

    public long getComShopCatId() {
        return comShopCatId;
    }

    public String getComWorkCurrency() {
        return comWorkCurrency;
    }

    public int getComWorkMainJobType() {
        return comWorkMainJobType;
    }

    public CashWalletInfo getCommunityWallet() {
        return communityWallet;
    }

    public String getFaqBtnTxt() {
        return faqBtnTxt;
    }

    public String getFaqDtlUrl() {
        return faqDtlUrl;
    }

    public String getInfoGraphicsLink() {
        return infoGraphicsLink;
    }

    public String getInfoMsg() {
        return infoMsg;
    }

    public long getMembershipId() {
        return membershipId;
    }

    public int getMembershipStatus() {
        return membershipStatus;
    }

    public String getPendingMembershipMsg() {
        return pendingMembershipMsg;
    }

    public String getReferCode() {
        return referCode;
    }

    public String getWorkNotAvailableMsg() {
        return workNotAvailableMsg;
    }

    public boolean isCanRefer() {
        return canRefer;
    }

    public boolean isShouldShowCancelBtn() {
        return shouldShowCancelBtn;
    }

    public boolean isShouldShowFaqBtn() {
        return shouldShowFaqBtn;
    }

    public boolean isWorkAvailable() {
        return workAvailable;
    }

    public void setActivatedMembership(MembershipPlan activatedMembership) {
        this.activatedMembership = activatedMembership;
    }

    public void setAgentOrderDTO(AgentWorkOrder agentOrderDTO) {
        this.agentOrderDTO = agentOrderDTO;
    }

    public void setBrandPromoterImg(String brandPromoterImg) {
        this.brandPromoterImg = brandPromoterImg;
    }

    public void setCanRefer(boolean canRefer) {
        this.canRefer = canRefer;
    }

    public void setCancelCellMsg(String cancelCellMsg) {
        this.cancelCellMsg = cancelCellMsg;
    }

    public void setCancelMsg(String cancelMsg) {
        this.cancelMsg = cancelMsg;
    }

    public void setComShopCatId(long comShopCatId) {
        this.comShopCatId = comShopCatId;
    }

    public void setComWorkCurrency(String comWorkCurrency) {
        this.comWorkCurrency = comWorkCurrency;
    }

    public void setComWorkMainJobType(int comWorkMainJobType) {
        this.comWorkMainJobType = comWorkMainJobType;
    }

    public void setCommunityWallet(CashWalletInfo communityWallet) {
        this.communityWallet = communityWallet;
    }

    public void setFaqBtnTxt(String faqBtnTxt) {
        this.faqBtnTxt = faqBtnTxt;
    }

    public void setInfoGraphicsLink(String infoGraphicsLink) {
        this.infoGraphicsLink = infoGraphicsLink;
    }

    public void setInfoMsg(String infoMsg) {
        this.infoMsg = infoMsg;
    }

    public void setMembershipId(long membershipId) {
        this.membershipId = membershipId;
    }

    public void setMembershipStatus(int membershipStatus) {
        this.membershipStatus = membershipStatus;
    }

    public void setPendingMembershipMsg(String pendingMembershipMsg) {
        this.pendingMembershipMsg = pendingMembershipMsg;
    }

    public void setReferCode(String referCode) {
        this.referCode = referCode;
    }


    public void setShouldShowCancelBtn(boolean shouldShowCancelBtn) {
        this.shouldShowCancelBtn = shouldShowCancelBtn;
    }

    public void setShouldShowFaqBtn(boolean shouldShowFaqBtn) {
        this.shouldShowFaqBtn = shouldShowFaqBtn;
    }

    public void setWorkAvailable(boolean workAvailable) {
        this.workAvailable = workAvailable;
    }

    public void setWorkNotAvailableMsg(String workNotAvailableMsg) {
        this.workNotAvailableMsg = workNotAvailableMsg;
    }


    /**
     * Accepts the text without storing it; no getter exists.
     */
    public void setInstructionText(String s) {

    }

    public void setInfo(String s) {

    }

    /**
     * Accepts the bonus without storing it, so nothing in this object can report it.
     */
    public void setReferarBonus(double referarBonus) {

    }
}
