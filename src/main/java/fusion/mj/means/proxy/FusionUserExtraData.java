/*
 * Carries the role data the game reports to a channel module through submitData. dataType tells
 * which event the report describes, and the other fields describe the role at that moment. It is a
 * plain mutable bean with no validation, and unset fields read as 0, 0L or null.
 */
package fusion.mj.means.proxy;

import java.util.Map;

/**
 * 游戏上报的角色数据。dataType: 2 创建角色，3 进入游戏，4 等级提升，5 退出游戏
 */
public class FusionUserExtraData {
    /**
     * Nothing here checks that dataType is one of the listed values, so any int is kept as given.
     */
    private int dataType;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int vip;
    private int remainCoinNum;
    private int banlance;
    private String partyId;
    private String partyName;
    /**
     * power and roleCreateTime are longs, unlike the int counters above, so they can hold values
     * beyond the int range.
     */
    private long power;
    private String roleGender;
    private String professionId;
    private long roleCreateTime;
    /**
     * Free-form extra key/value pairs that do not fit a fixed field.
     */
    private Map<String, String> spare;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getRemainCoinNum() {
        return remainCoinNum;
    }

    public void setRemainCoinNum(int remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public int getBanlance() {
        return banlance;
    }

    public void setBanlance(int banlance) {
        this.banlance = banlance;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(String roleGender) {
        this.roleGender = roleGender;
    }

    public String getProfessionId() {
        return professionId;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public Map<String, String> getSpare() {
        return spare;
    }

    /**
     * The map is stored by reference, so changes the caller makes after this call show through
     * getSpare.
     */
    public void setSpare(Map<String, String> spare) {
        this.spare = spare;
    }
}
