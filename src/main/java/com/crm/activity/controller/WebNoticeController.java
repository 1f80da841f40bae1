package com.crm.activity.controller;

import com.alibaba.fastjson.JSON;
import com.crm.activity.service.CustomInfoService;
import com.crm.activity.service.PushMessageFeignService;
import com.crm.activity.service.WebNoticeRecordService;
import com.crm.activity.service.WebNoticeService;
import com.crm.activity.service.WebUploadCidDetailService;
import com.crm.activity.service.WebUploadCidService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.NewsConstants;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.CustomGetCidDto;
import com.crm.rely.backend.core.dto.web.notice.WebNoticeDto;
import com.crm.rely.backend.core.dto.web.notice.record.WebNoticeRecordDto;
import com.crm.rely.backend.core.dto.web.upload.WebUploadCidDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomSearchGetCidEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.WebNoticeAddEntity;
import com.crm.rely.backend.core.entity.web.notice.WebNoticeSearchPageEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAddEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordReadEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordSearchPageEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidSearchPageEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailSearchGetEmailEntity;
import com.crm.rely.backend.core.entity.websocket.WebsocketPushMessageByCustomIdEntity;
import com.crm.rely.backend.core.entity.websocket.notice.WebSocketCustomNoticeReadEntity;
import com.crm.rely.backend.core.pojo.table.WebNoticeTable;
import com.crm.rely.backend.exception.ControllerException;
import com.crm.rely.backend.service.MqSendService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 站内通知相关接口
 **/
@RestController
@RequestMapping("/web/notice")
public class WebNoticeController {

    private static final Logger log = Logger.getLogger(WebNoticeController.class);

    @Autowired
    private WebNoticeService webNoticeService;

    @Autowired
    private WebNoticeRecordService webNoticeRecordService;

    @Autowired
    private CustomInfoService customInfoService;

    @Autowired
    private WebUploadCidDetailService webUploadCidDetailService;

    @Autowired
    private WebUploadCidService webUploadCidService;

    @Autowired
    private PushMessageFeignService pushMessageFeignService;

    @Autowired
    private MqSendService mqSendService;

    /**
    * @Description: 新增站内通知
    **/
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody@Validated WebNoticeAddEntity entity,
                             InfoEntity infoEntity) throws Exception {
        List<CustomGetCidDto> customGetEmailDtos = getCustomGetCidDto(entity, infoEntity);
        WebNoticeTable marketEmailTable = webNoticeService.add(entity, customGetEmailDtos);
        if (null != customGetEmailDtos && customGetEmailDtos.size() == 1) {
            pushMessageCustomIdNotice(customGetEmailDtos.get(0).getCustomId());
        }
        return BaseResultDto.success(marketEmailTable.getId());
    }

    /**
     * @Description: 获取上传文件组
     *
     **/
    @PostMapping("/manager/add/upload/cid")
    @FeignClientAnnotation
    public BaseResultDto<List<WebUploadCidDto>> getUploadCidList(InfoEntity infoEntity) throws Exception {
        WebUploadCidSearchPageEntity entity = new WebUploadCidSearchPageEntity();
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())
                || PrefixEnum.PREFIX_MARKET.equals(infoEntity.getPrefix())) {
            entity.setAddUser(infoEntity.getIbInfo().getId());
        } else {
            entity.setAddUser(null);
        }
        return webUploadCidService.searchList(entity);
    }

    /**
    * @MethodName: getCustomGetCidDto
    * @Description: 获取发送客户列表
    **/
    private List<CustomGetCidDto> getCustomGetCidDto(WebNoticeAddEntity entity, InfoEntity infoEntity) throws Exception {
        if (entity.getType() == null) {
            throw new ControllerException("parameter_error");
        }
        List<CustomGetCidDto> dtos = null;
        if (entity.getType() != null) {
            switch (entity.getType()) {
                case 6:
                    if (entity.getUploadCidId() != null) {
                        WebUploadCidDetailSearchGetEmailEntity marketUploadEmailDetailSearchGetEmailEntity = new WebUploadCidDetailSearchGetEmailEntity();
                        marketUploadEmailDetailSearchGetEmailEntity.setCountry(entity.getCountry());
                        marketUploadEmailDetailSearchGetEmailEntity.setUploadCidId(entity.getUploadCidId());
                        dtos = webUploadCidDetailService.getEmailList(marketUploadEmailDetailSearchGetEmailEntity);
                    } else {
                        throw new ControllerException("parameter_error");
                    }
                    break;
                default:
                    CustomSearchGetCidEntity customSearchGetEmailEntity = new CustomSearchGetCidEntity();
                    customSearchGetEmailEntity.setStatus(Constants.PASSED_STATUS);
                    customSearchGetEmailEntity.setType(entity.getType());
                    customSearchGetEmailEntity.setLoginType(entity.getLoginType());
                    customSearchGetEmailEntity.setCountry(entity.getCountry());
                    customSearchGetEmailEntity.setCIds(entity.getCIds());
                    if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
                        customSearchGetEmailEntity.setStamp(infoEntity.getIbInfo().getStamp());
                    } else {
                        customSearchGetEmailEntity.setStamp(null);
                    }
                    dtos = customInfoService.getCidList(customSearchGetEmailEntity);
                    break;
            }
        }
        return dtos;
    }

    /**
    * @Description: 分页获取站内通知列表
    **/
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebNoticeDto> pageList(@RequestBody@Validated WebNoticeSearchPageEntity entity,
                                                           InfoEntity infoEntity) throws Exception {
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())
                || PrefixEnum.PREFIX_MARKET.equals(infoEntity.getPrefix())) {
            entity.setAddUser(infoEntity.getIbInfo().getId());
        } else {
            entity.setAddUser(null);
        }
        ResultWithPagerDto<WebNoticeDto> result = webNoticeService.searchPageList(entity);
        return result;
    }

    /**
     * @Description: 获取单个记录
     **/
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebNoticeDto> single(@RequestBody@Validated SingleLongEntity entity) throws Exception {
        WebNoticeDto marketEmailListDto = webNoticeService.searchSingle(entity);
        return BaseResultDto.success(marketEmailListDto);
    }

    /**
     * @Description: 分页获取站内通知发送记录，后台使用
     **/
    @PostMapping("/manager/search/list/record")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebNoticeRecordDto> pageListRecord(@RequestBody@Validated WebNoticeRecordSearchPageEntity entity,
                                                               InfoEntity infoEntity) throws Exception {
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())
                || PrefixEnum.PREFIX_MARKET.equals(infoEntity.getPrefix())) {
            entity.setAddUser(infoEntity.getIbInfo().getId());
        } else {
            entity.setAddUser(null);
        }
        ResultWithPagerDto<WebNoticeRecordDto> result = webNoticeRecordService.searchPageList(entity);
        return result;
    }

    /**
     * @Description: 分页获取站内通知发送记录（前台客户使用）
     **/
    @PostMapping("/custom/search/list/record")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebNoticeRecordDto> customPageListRecord(@RequestBody@Validated WebNoticeRecordSearchPageEntity entity,
                                                                       InfoEntity infoEntity) throws Exception {
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        ResultWithPagerDto<WebNoticeRecordDto> result = webNoticeRecordService.searchPageList(entity);
        return result;
    }

    /**
     * @Description: 获取单个记录（前台使用）
     **/
    @PostMapping("/custom/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebNoticeRecordDto> singleRecord(@RequestBody@Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
        WebNoticeRecordReadEntity webNoticeRecordReadEntity = new WebNoticeRecordReadEntity();
        List<Long> list = new ArrayList<>();
        list.add(entity.getId());
        webNoticeRecordReadEntity.setIds(list);
        webNoticeRecordReadEntity.setReadTime(new Date());
        webNoticeRecordReadEntity.setRead(1);
        webNoticeRecordReadEntity.setCustomId(infoEntity.getCustomInfo().getId());
        webNoticeRecordService.read(webNoticeRecordReadEntity);
        WebNoticeRecordDto webNoticeRecordDto = webNoticeRecordService.searchSingle(entity, infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(webNoticeRecordDto);
    }

    /**
     * @Description: 获取指定条件下未读数
     **/
    @PostMapping("/custom/search/read")
    @FeignClientAnnotation
    public BaseResultDto countRead(@RequestBody@Validated WebNoticeRecordSearchPageEntity entity) throws Exception {
        Integer countRead = webNoticeRecordService.countRead(entity);
        return BaseResultDto.success(countRead);
    }

    /**
     * @Description: 标记已读（前台使用）
     **/
    @PostMapping("/custom/record/read")
    @FeignClientAnnotation
    public BaseResultDto read(@RequestBody WebNoticeRecordReadEntity entity, InfoEntity infoEntity) throws Exception {
        entity.setReadTime(new Date());
        entity.setRead(1);
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        webNoticeRecordService.read(entity);
        return BaseResultDto.success();
    }

    /**
     * @Description: 站内通知插入通知记录消息队列
     **/
    @Async("taskExecutor")
    @JmsListener(destination = "WEB_NOTICE_PUT_RECORD")
    public void webNoticePutRecode(String content) throws Exception {
        WebNoticeRecordAndEmailMqEntity mqEntity = JSON.parseObject(content, WebNoticeRecordAndEmailMqEntity.class);
        if (mqEntity == null) {
            return;
        }
        addRecord(mqEntity.getEmailSendEntity(), mqEntity.getCId());
    }

    /**
    * @Description: 添加发送记录（供系统内部使用）
    **/
    @PostMapping("/manager/add/Record/{cId}")
    @FeignClientAnnotation
    public BaseResultDto addRecord(@RequestBody@Validated SysEmailSendEntity emailSendEntity, @PathVariable("cId") Long cId) throws Exception {
        if (cId == null) {
            return BaseResultDto.error("parameter_error");
        }
        CustomGetCidDto customGetCidDto = customInfoService.getFirstByCustomCid(cId);
        if (customGetCidDto == null) {
            return BaseResultDto.error("info_not_found");
        }
        WebNoticeRecordAddEntity entity = setWebNoticeRecordAddEntity(emailSendEntity, customGetCidDto);
        webNoticeRecordService.add(entity);
        pushMessageCustomIdNotice(customGetCidDto.getCustomId());
        return BaseResultDto.success();
    }


    /**
    * @Description: 构建通知记录新增实体
    **/
    private WebNoticeRecordAddEntity setWebNoticeRecordAddEntity(SysEmailSendEntity emailSendEntity, CustomGetCidDto customGetCidDto) {
        WebNoticeRecordAddEntity entity = new WebNoticeRecordAddEntity();
        entity.setMap(emailSendEntity.getMap());
        entity.setContent(emailSendEntity.getContent());
        entity.setSubject(emailSendEntity.getSubject());
        entity.setTemplateName(emailSendEntity.getTemplateName());
        entity.setType(-1);
        entity.setCId(customGetCidDto.getCId());
        entity.setName(customGetCidDto.getName());
        entity.setCId(customGetCidDto.getCId());
        entity.setCustomId(customGetCidDto.getCustomId());
        entity.setCountry(customGetCidDto.getCountry());
        entity.setCountryEnName(customGetCidDto.getCountryEnName());
        entity.setCountryName(customGetCidDto.getCountryName());
        entity.setRead(0);
        return entity;
    }

    /**
     * @Description: 推送通知
     **/
    private void pushMessageCustomIdNotice(Long customId) throws Exception {
        WebNoticeRecordSearchPageEntity webNoticeRecordSearchPageEntity = new WebNoticeRecordSearchPageEntity();
        webNoticeRecordSearchPageEntity.setCustomId(customId);
        webNoticeRecordSearchPageEntity.setRead(0);
        Integer countRead = webNoticeRecordService.countRead(webNoticeRecordSearchPageEntity);
        WebSocketCustomNoticeReadEntity webSocket = new WebSocketCustomNoticeReadEntity();
        webSocket.setCount(countRead);
        webSocket.setNewsType(NewsConstants.CUSTOM_NOTICE_READE);
        WebsocketPushMessageByCustomIdEntity websocketPushMessageEntity = new WebsocketPushMessageByCustomIdEntity();
        websocketPushMessageEntity.setCustomId(customId);
        websocketPushMessageEntity.setData(webSocket);
        try {
            mqSendService.send("PUSH_MESSAGE_CUSTOM_SINGLE", websocketPushMessageEntity);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }
}
