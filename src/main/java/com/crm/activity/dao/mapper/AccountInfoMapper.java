package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.pojo.view.AccountAmountView;
import com.crm.rely.backend.core.pojo.view.AccountInfoView;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * MT账户
 *
 */
@Component
public interface AccountInfoMapper {

    /**
     * 获取当前用户传递的MT账户信息
     *
     * @param login    login
     * @param platform platform
     *
     * @return AccountInfoView
     */
    AccountInfoView getAccountByLoginAndPlatform(@Param(value = "login") Long login, @Param(value = "platform") String platform);

    /**
     * 获取当前用户传递的MT账户资金信息
     *
     * @param login    login
     * @param platform platform
     *
     * @return AccountAmountView
     */
    AccountAmountView getAccountAmountByLoginAndPlatform(@Param(value = "login") Long login, @Param(value = "platform") String platform);

}
