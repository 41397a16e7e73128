package logics;

import d2e.AccountModels;
import d2e.TreeMessage;
import d2e.folderItem;

import discussions.discussClass;

import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.scene.control.TreeItem;

import mails.mail;

import utils.NotifierClass;
import utils.mailUtils;

/**
 * Этот класс является синглтоном, всегда в одном экземпляре. Он вызывается из потока ловли почты и занимается тем, что помещает сообщение в
 * нужную модель.
 */
public class dispatcher {

    private static dispatcher instance = new dispatcher();

    public static dispatcher getInstance() {
        return instance;
    }

    private dispatcher() {

    }

    public void processMessage(String accName, mail m) {
        try {
            // если тема сообщения - такая, как ожидается для дискуссии, то пробуем разобрать его как команду дискуссии
            if (m.getSubject() != null && m.getSubject().compareToIgnoreCase(d2e.Constants.discussionSubject) == 0) {

                //если успешно разобрали сообщение
                if (mailUtils.parse(m)) {
                    processDiscussion(accName, m, false);
                    return;
                }
            }
//если мы дошли сюда - то сообщение надо поставить в список входящих
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    AccountModels.getModels(accName).getIncoming().getModel().addIncoming(m);
                }
            });

        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
    }

    protected void notifyMethod() {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                NotifierClass.INSTANCE.notifyMessage();
            }
        });

    }

    /**
     *
     * @param name - имя аккаунта
     * @param m - структура сообщения
     * @param local - это локально созданная дискуссия, или же это пришло через
     * рассылку?
     */
    public void processDiscussion(String name, mail m, boolean local) {
        //попробуем получить по теме модельку
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                discussClass d = AccountModels.getDiscussByID(name, m.getLThemeCnt());

                if (d != null) {
                    //если это команда на создание дискуссии
                    if (m.getCommand().compareTo(d2e.Constants.createCommand) == 0) {
                        d.setColorNotify(null);
                        
                    } else
                        //если это команда на обновление списка рассылки
                        if (m.getCommand().compareToIgnoreCase(d2e.Constants.updateCommand)==0) 
                        {
                            //сначала вычищаем список
                            d.getRecs().clear();
                            mailUtils.updateRecieps(m.getBody(), d.getRecs());
                        }
                        else
                    //если это команда на добавление сообщения
                    if (m.getCommand().compareTo(d2e.Constants.messageCommand) == 0) {
                        //проверяем - а существует ли уже такое сообщение в модельке
                        if (!d.getModel().isMessageExist(m.getLMessageCnt())) {
                            boolean readMess = false;
                            //проверяем - мы ли его отправили? тогда оно уже прочитано
                            if (mailUtils.comparePrefixes(m.getFrom(), m.getTo())) {
                                readMess = true;
                                
                            } else {
                                //иначе берем признак прочтения письма
                                readMess = m.isMailRead();
                            }
                            TreeMessage mess = new TreeMessage(name,m.getLMessageCnt(), m.getLReplyCnt(), m.getDate().getTime(), m.getFrom(), m.getBody(), readMess, m.getUid(), m.getAttachments().isEmpty() ? null : m.getAttachments().get(0));
                            TreeItem<TreeMessage> newItem = new TreeItem<>(mess);
                            newItem.setExpanded(true);
                            d.setHasRead(false);
                            d.getModel().addMessage(newItem);

                            if (!local && !m.isMailRead()) {
                                notifyMethod();
                            }
                        }
                    } else
                    //хорошо - оно добавляет полезность
                    if (m.getCommand().compareTo(d2e.Constants.addUsefulCommand) == 0) {
                        //сначала проверяем - оно вообще у нас есть или нет?
                        if (d.getModel().isMessageExist(m.getLMessageCnt())) {
                            d.getModel().incUsefulCounter(m.getLMessageCnt(), m.getUsefulUser());
                        }
                    }
                } else {//иначе это добавление новой дискуссии

                    if (m.getCommand().compareTo(d2e.Constants.createCommand) == 0) {

                        boolean isC = AccountModels.getModels(name).isIsAccountJustCreated();
                        discussClass newDisc = new discussClass(name, m.getLThemeCnt(), m.getThemeName(), m.getLReplyCnt(), m.getLMessageCnt(), m.getBody(), m.getDate(), m.getFrom(), m.getUid(), local||isC);
                        if(m.getArchiveMessages()!=null&&m.getArchiveMessages().length()!=0)
                            
                            try
                            {
                                mailUtils.parseArchive(name, m.getArchiveMessages(), newDisc.getModel());
                            } catch (NumberFormatException numberFormatException)
                            {
                                numberFormatException.printStackTrace();
                            }
                        if (!local && !m.isMailRead()) {
                            notifyMethod();
                        }
                        AccountModels.getModels(name).getDm().add(newDisc);
                        AccountModels am = AccountModels.getModels(name);
                        //надо сделать ре-инит
                        folderItem fi = am.getFolder(ResourceBundle.getBundle("resources/strings").getString("account_folder_DISCUSSIONS"));
                        if (fi != null) {
                            fi.getNewCounter().unbind();
                            mailUtils.bindModel(name, fi);
                        }
                        if(!local&&!isC)
                        {
                            newDisc.counter.set(1);
                        }
                    }
                }
            }
        });
    }
}
