package cn.com.talvonia.servyouzhuhai.comon.net.request.parser;

import cn.com.talvonia.servyouzhuhai.comon.net.bean.NetCertBase;
import cn.com.talvonia.servyouzhuhai.comon.net.request.bean.ETaxDocParserBean;

/**
 * eTax文档信息解析实体
 */
public class ETaxDocParser extends NetCertBase {
    /**
     * 返回的body对象集合
     */
    public ETaxDocParserBean[] body;
}
