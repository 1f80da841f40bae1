/*
 * Declares a no-argument weekly volume run that may throw any Exception, and a lookup that turns a
 * list of search entities into a list of trade history view rows and may throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.CustomActivityDepositRaffleVolumeSearchEntity;
import com.crm.rely.backend.core.pojo.view.TradeHistoryCustomActivityRaffleVolumeView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityDepositRaffleVolumeService {
    void statisticalLastWeekVolume() throws Exception;

    List<TradeHistoryCustomActivityRaffleVolumeView> getVolume(List<CustomActivityDepositRaffleVolumeSearchEntity> searchEntityList) throws ServiceException;

}
