/*
 * Builds a routing table from URL strings to ControllerHelper objects by scanning a controller's
 * declared methods. The constructor creates one CustomJackson shared by all helpers, plus a
 * CoreController. registController adds that controller, after which getMapping finds helpers by
 * their exact joined path.
 */
package com.weldetra.plugins.customsion.mvc;

import com.weldetra.plugins.customsion.controller.CoreController;
import com.weldetra.plugins.customsion.util.CustomJackson;
import com.weldetra.plugins.customsion.util.annotation.Controller;
import com.weldetra.plugins.customsion.util.annotation.RequestMapping;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/// 将控制器注册到容器中
public class Register {
    /**
     * Keys are the class-level path and the method-level path joined with no separator; a later
     * method with the same key replaces the earlier helper.
     */
    private Map<String, ControllerHelper> mapping = new HashMap<>();
    CustomJackson jackson;

    // 核心控制器
    CoreController coreController;

    public Register() {
        jackson = new CustomJackson();
        coreController = new CoreController();
    }

    public void registController() {
        addControllerToMapping(coreController);
    }

    public ControllerHelper getMapping(String urlString) {
        // Exact string match only; an unregistered path returns null.
        return mapping.get(urlString);
    }

    public void addControllerToMapping(Object controller) {
        Class<?> controllerClass = controller.getClass();
        // 获取根路径值
        String rootUri = controllerClass.getAnnotation(Controller.class).value();
        // 遍历类声明的方法
        Method[] declaredMethods = controllerClass.getDeclaredMethods();
        for (Method method : declaredMethods) {
            // 根据方法上的注解，获取配置的路径
            RequestMapping requestMapping = method.getAnnotation(RequestMapping.class);
            if (requestMapping != null) {
                // 将 根路径和注解的值拼接
                String urlString = rootUri + requestMapping.value();
                // 获取是否异步
                boolean async = requestMapping.async();
                // 创建对应的方法反射类
                ControllerHelper helper = new ControllerHelper(method, controller, async, jackson);
                // 添加到 map 中
                mapping.put(urlString, helper);
            }
        }
    }
}
