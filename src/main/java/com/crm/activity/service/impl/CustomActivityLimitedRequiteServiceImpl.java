/*
 * Decides whether a customer may join the limited requite activity. Anyone who already has an
 * apply record is refused; otherwise the result comes from the configs returned by
 * getConfigByDate, matched against the customer's country.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.ActivityRequiteConfigMapper;
import com.crm.activity.dao.repository.CustomActivityRequiteApplyRepository;
import com.crm.activity.service.CustomActivityLimitedRequiteService;
import com.crm.rely.backend.core.pojo.table.ActivityRequiteConfigTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityRequiteApplyTable;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomActivityLimitedRequiteServiceImpl implements CustomActivityLimitedRequiteService {
    private static final Logger log = LoggerFactory.getLogger(CustomActivityLimitedRequiteServiceImpl.class);

    @Autowired
    private CustomActivityRequiteApplyRepository activityRequiteApplyRepository ;
    @Autowired
    private ActivityRequiteConfigMapper activityRequiteConfigMapper ;
    
    /**
     * Configs with a blank country act as a default that can only turn the flag on. The first
     * config whose comma-separated list contains the country decides the result by its enable
     * value and ends the scan. With a blank enabled config followed by a disabled one listing
     * "A,B", country B gets false.
     */
    @Override
    public Boolean getInfo(Long customId, String country) throws ServiceException {
        Boolean flag = false ;
        /***判断该用户是否已经有领取*/
        CustomActivityRequiteApplyTable table = activityRequiteApplyRepository.getFirstByCustomId(customId) ;
        if(null != table ){
            return flag ;
        }

        /***判断该国家对应的是否参与该活动*/
        List<ActivityRequiteConfigTable> configList =  activityRequiteConfigMapper.getConfigByDate() ;
        for(ActivityRequiteConfigTable config : configList){
            if(Strings.isNullOrEmpty(config.getCountry())){
                if(1 == config.getEnable()){
                    flag = true ;
                }
            }else{
                // Entries are split on commas without trimming, so "A, B" only matches B when it
                // is written with the same leading space.
                List<String> countryList = Arrays.asList(config.getCountry().split(",")) ;
                if(!countryList.contains(country)){
                    continue;
                }
                if(1 == config.getEnable()){
                    flag = true ;
                }else{
                    flag = false ;
                }
                break;
            }
        }
        return flag ;
    }
}
