/**
 * Fixed table of Russian interface strings looked up by array position. get returns an entry as
 * stored, while getFormatted word-wraps it with SoftKeys.wrapText, using AssetLoader's third font
 * and a width of half the screen minus 10. It writes the wrapped text back into the table. The
 * purchase message is concatenated from GameSave fields when the class is initialized.
 */
public final class StringTable
{
  /**
   * Each entry's ID is its index, so inserting or reordering entries shifts the meaning of every
   * later ID used by callers.
   */
  private static String[] strings =
  {
    "Продолжить",
    "Новая игра", 
    "Настройки", 
    "Об игре", 
    "Помощь", 
    "Выход", 
    "СЧЕТ", 
    "МЕНЮ", 
    "очк.", 
    "продолжить", 
    "пропустить ход", 
    "отмена", 
    "заново",
    "выход", 
    "Вы уверены?", 
    "Да", 
    "Нет", 
    "закончить ход", 
    "Имя игрока", 
    "Сложность", 
    "Звук:", 
    "Время на ход", 
    "Далее", 
    "ВАШ ХОД", 
    "ОППОНЕНТ ДУМАЕТ", 
    "ВЫ ПОБЕДИЛИ", 
    "ВЫ ПРОИГРАЛИ", 
    "НИЧЬЯ", 
    "ОСТАЛОСЬ: ", 
    "СЕК.", 
    "Вкл.", 
    "Выкл.", 
    "Просто", 
    "Средне", 
    "Сложно",
    "Одна минута", 
    "Две минуты",
    "Три минуты",
    "Пять минут",
    "Одиночная", 
    "Сетевая", 
    "Случайное слово", 
    "Задать слово", 
    "Назад", 
    "Первый запуск", 
    "Введите свое имя", 
    "Введите новое слово", 
    "Сетевая игра", 
    "Создать", 
    "Подключиться", 
    "ОТМЕНА", 
    "Ожидание", 
    "Поиск серверов", 
    "Найденные игры", 
    "Оппонент отключился", 
    "Соединение с оппонентом\nпотеряно.", 
    "Подтверждение", 
    "Слово не обнаружено\nв словаре.\nОжидание ответа\nоппонента.", 
    "Оппонент выбрал слово\n\"", 
    "\".\nВы подтверждаете\nего правильность?", 
    "Игра не доступна.", 
    "Ошибка bluetooth", 
    "Отмена", 
    "Информация", 
    "Слово уже было добавлено.", 
    "Слово не обнаружено в словаре.", 
    "Оппонент согласился.", 
    "Оппонент не согласился.",
    "Это демоверсия программы.\nВ демоверсии время на игру ограничено 60-90 секундами и отсутствует возможность игры по сети.\nПожалуйста, купите полную версию.",
    "Серверы не обнаружены",
    "ОК", 
    "Пауза",
    "пауза",
    "Дополнительно",
    "Купить",
    "Еще игры",
    "Чтобы купить полную версию игры, отправьте СМС с кодом " + GameSave.activationCode +
    " на короткий номер " + GameSave.shortNumber + 
    ".\nСтоимость услуги " + GameSave.paymentText + ".",
    "уточняйте у оператора",
    "Чтобы приобрести полную версию игры, будет произведена отправка СМС.\nСтоимость услуги ",
    "Оппонент передумал",
    "Извините, ваш телефон не поддерживает режим сетевой игры.",
  };

  /**
   * Does no range check, so an ID outside the table throws ArrayIndexOutOfBoundsException.
   */
  public static String get(int ID) {
    return strings[ID];
  }
  public static String getFormatted(int ID) {
    // Wrapped text replaces the entry, so later get calls for this ID also return the wrapped
    // form. With screenHalfWidth 120, lines are wrapped to 110 pixels.
    if(strings[ID].charAt(0) != ' ') //strings starting with a space are left as they are
      strings[ID] = SoftKeys.wrapText(strings[ID],
                                      AssetLoader.fontThird, AssetLoader.screenHalfWidth - 10, true);
    return strings[ID];
  }
}
